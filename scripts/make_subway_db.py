#!/usr/bin/env python3
"""Builds the app's internal data file src/main/res/raw/subway (SQLite) from the tables below.

Run from the repo root: python3 scripts/make_subway_db.py
Tables: verinfo, station and link (read by StationData.load), stninfo2 (station details and
timetables), stninfo_arr (live-arrival ids), stninfo_conv (convenience info) and stn_<city>
(nearest-station search).
"""
import os
import sqlite3

OUT = "src/main/res/raw/subway"

# area: 0 서울, 1 대전, 2 대구, 3 광주, 4 부산 (StationData.City.Names)
# (no, name, lines, posx, posy, lat, lng)
STATIONS = {
    0: [(1, "서울역", [1, 4], 300, 1150, 37.554648, 126.972559),
        (2, "시청", [1, 2], 500, 750, 37.565715, 126.977088),
        (3, "종각", [1], 750, 600, 37.570161, 126.982923),
        (4, "종로3가", [1, 3], 1000, 600, 37.571607, 126.991806),
        (5, "종로5가", [1], 1200, 600, 37.570926, 127.001849),
        (6, "동대문", [1, 4], 1450, 600, 37.571050, 127.009160),
        (7, "신설동", [1], 1700, 450, 37.575297, 127.025087),
        (8, "을지로입구", [2], 750, 800, 37.566014, 126.982618),
        (9, "을지로3가", [2, 3], 1000, 800, 37.566295, 126.991870),
        (10, "을지로4가", [2], 1200, 800, 37.566941, 126.998079),
        (11, "동대문역사문화공원", [2, 4], 1450, 850, 37.565138, 127.007896),
        (12, "신당", [2], 1700, 900, 37.565973, 127.017772),
        (13, "경복궁", [3], 600, 300, 37.575762, 126.973613),
        (14, "안국", [3], 850, 350, 37.576477, 126.985443),
        (15, "충무로", [3, 4], 1000, 1050, 37.561256, 126.994172),
        (16, "동대입구", [3], 1250, 1250, 37.558887, 127.005409),
        (17, "혜화", [4], 1450, 300, 37.582290, 127.001867),
        (18, "명동", [4], 750, 1100, 37.560830, 126.986135),
        (19, "회현", [4], 520, 1150, 37.558514, 126.978246)],
    1: [(21, "대전역", [1], 250, 400, 36.332326, 127.434211),
        (22, "중앙로", [1], 500, 400, 36.328994, 127.427406),
        (23, "중구청", [1], 750, 400, 36.325914, 127.419736)],
    2: [(31, "대구역", [1], 250, 400, 35.875700, 128.596300),
        (32, "중앙로", [1], 500, 400, 35.869400, 128.593900),
        (33, "반월당", [1], 750, 400, 35.865500, 128.593300)],
    3: [(41, "금남로4가", [1], 250, 400, 35.150300, 126.914000),
        (42, "문화전당", [1], 500, 400, 35.147900, 126.919700),
        (43, "남광주", [1], 750, 400, 35.139400, 126.930700)],
    4: [(51, "부전", [1], 250, 400, 35.162500, 129.062200),
        (52, "서면", [1], 500, 400, 35.157900, 129.059200),
        (53, "범내골", [1], 750, 400, 35.147300, 129.059200)],
}

# area -> line -> stations in order with the minutes between neighbours
LINES = {
    0: {1: ([1, 2, 3, 4, 5, 6, 7], [3, 2, 2, 2, 3, 2]),
        2: ([2, 8, 9, 10, 11, 12], [2, 1, 1, 1, 2]),
        3: ([13, 14, 4, 9, 15, 16], [2, 2, 1, 1, 2]),
        4: ([17, 6, 11, 15, 18, 19, 1], [2, 1, 1, 1, 1, 1])},
    1: {1: ([21, 22, 23], [2, 2])},
    2: {1: ([31, 32, 33], [2, 2])},
    3: {1: ([41, 42, 43], [2, 2])},
    4: {1: ([51, 52, 53], [2, 2])},
}

CITIES = ["서울특별시", "대전광역시", "대구광역시", "광주광역시", "부산광역시"]
NEAR_TABLES = ["stn_seoul", "stn_daejon", "stn_daegu", "stn_gangju", "stn_busan"]
NO_TIMETABLE = {(16, 3)}      # 동대입구 3호선: a row without timetable text
NOT_IN_STNINFO = {(12, 2)}    # 신당 2호선: missing from stninfo2 (the app offers a report)
WEB_MAP = {1, 2, 3}           # maplink "1": the area map opens in the web map
# stninfo_conv: a few Seoul line 2 stations. Fast transfer and parking are JSON arrays of objects
# keyed by line number or a label; stairs, escalator and elevator have two columns (외선, 내선).
CONV = [("시청", "2호선", '[{"1": "1-1, 10-4"}]', '[{"서울광장 공영주차장": "5번 출구 방면"}]',
         "외선 2-3, 8-1", "내선 3-2, 9-4", "외선 4-1", "내선 7-4",
         "외선 5-2 (1번 출구 방면)", "내선 6-3 (12번 출구 방면)"),
        ("을지로입구", "2호선", "[]", '[{"을지로 공영주차장": "6번 출구 방면"}]',
         "외선 1-4, 7-1", "내선 4-1, 10-4", "외선 5-3", "내선 6-2", "", ""),
        ("을지로3가", "2호선", '[{"3": "3-3, 7-2"}]', "[]",
         "외선 3-3, 7-2", "내선 4-2, 8-1", "외선 6-1", "내선 5-4",
         "외선 2-1 (9번 출구 방면)", "내선 9-4 (1번 출구 방면)")]


def timetable(offset, day):
    """One day of one direction: 24 lines (hours 0-23); trains from 05:30 to 23:59."""
    step = (6, 8, 10)[day]
    rows = []
    for hour in range(24):
        minutes = [m for m in range(offset % step, 60, step) if hour > 5 or (hour == 5 and m >= 30)]
        rows.append(" ".join("%02d" % m for m in minutes))
    return "\n".join(rows)


def days(offset):
    return "@@@@".join(timetable(offset, day) for day in range(3))


def main():
    if os.path.exists(OUT):
        os.remove(OUT)
    db = sqlite3.connect(OUT)
    db.executescript("""
        CREATE TABLE verinfo (verint INTEGER, date TEXT);
        CREATE TABLE station (area INTEGER, no INTEGER, name TEXT, lines TEXT, posx INTEGER, posy INTEGER,
                              lat INTEGER, lng INTEGER);
        CREATE TABLE link (area INTEGER, a INTEGER, b INTEGER, weight INTEGER);
        CREATE TABLE stninfo2 (area INTEGER, name TEXT, line TEXT, lat INTEGER, lng INTEGER, timeinfo TEXT,
                               time_n_prev TEXT, time_n_next TEXT, time_e_prev TEXT, time_e_next TEXT,
                               tel TEXT, addr TEXT, info TEXT, maplink TEXT);
        CREATE TABLE stninfo_arr (sid INTEGER, statnNm TEXT, stopTime INTEGER, statnCd INTEGER,
                                  subwayId INTEGER, statnId TEXT);
        CREATE TABLE stninfo_conv (name TEXT, line TEXT, fasttrans TEXT, parking TEXT, stairs1 TEXT, stairs2 TEXT,
                                   escalator1 TEXT, escalator2 TEXT, elevator1 TEXT, elevator2 TEXT);
    """)
    db.executemany("INSERT INTO stninfo_conv VALUES (?,?,?,?,?,?,?,?,?,?)", CONV)
    db.execute("INSERT INTO verinfo VALUES (2, '202608010000')")
    for table in NEAR_TABLES:
        db.execute("CREATE TABLE %s (id INTEGER, name TEXT, lat INTEGER, lng INTEGER)" % table)

    for area, stations in STATIONS.items():
        names, lines_of = {}, {}
        for no, name, lines, x, y, lat, lng in stations:
            names[no], lines_of[no] = name, len(lines)
            ilat, ilng = round(lat * 1e6), round(lng * 1e6)
            db.execute("INSERT INTO station VALUES (?,?,?,?,?,?,?,?)",
                       (area, no, name, ",".join(map(str, lines)), x, y, ilat, ilng))
            db.execute("INSERT INTO %s VALUES (?,?,?,?)" % NEAR_TABLES[area], (no, name, ilat, ilng))
        for line, (order, minutes) in LINES[area].items():
            for a, b, w in zip(order, order[1:], minutes):
                db.execute("INSERT INTO link VALUES (?,?,?,?)", (area, a, b, w))
            for pos, no in enumerate(order, 1):
                if (no, line) in NOT_IN_STNINFO:
                    continue
                lat, lng = next((round(s[5] * 1e6), round(s[6] * 1e6)) for s in stations if s[0] == no)
                express = area == 0 and no == 1 and line == 1
                empty = area != 0 or (no, line) in NO_TIMETABLE
                first, last = "05:%02d" % (30 + pos), "23:%02d" % (30 + pos)
                db.execute("INSERT INTO stninfo2 VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", (
                    area, names[no], "%d호선" % line, lat, lng,
                    "\n".join("%s (%s) / %s (%s)\t%s (%s) / %s (%s)" % (
                        first, names[order[-1]], first, names[order[0]], last, names[order[-1]], last,
                        names[order[0]]) for _ in range(3)),
                    "" if empty else days(pos), "" if empty else days(pos + 3),
                    days(pos + 1) if express else "", days(pos + 4) if express else "",
                    "02-6110-%d%03d" % (line, no), "%s %s(%d호선)" % (CITIES[area], names[no], line),
                    "%s/%d번 출구/개찰구 안/%s/%s/역무실 지하1층" % (
                        "섬식" if pos % 2 else "상대식", pos, "오른쪽" if pos % 2 else "왼쪽",
                        "가능" if lines_of[no] > 1 else "불가"),
                    "1" if no in WEB_MAP else "0"))
                if area == 0:
                    subway_id = 1000 + line
                    db.execute("INSERT INTO stninfo_arr VALUES (?,?,?,?,?,?)",
                               (no, names[no], 30, pos, subway_id, "%d%06d" % (subway_id, line * 100 + pos)))
    db.commit()
    db.execute("VACUUM")
    db.close()


if __name__ == "__main__":
    main()
