# Stand-in for the app's own server (apps.metro.example/subway/...) and for the public
# live-arrival API (m.bus.go.kr/mBus//subway/getArvlByInfo.bms), neither of which can be had here.
# The JVM under test uses it as its HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=<port>),
# so requests arrive in absolute form; the host is ignored and nothing else is ever contacted.
#
# Run from the repo root:
#   python3 stubs/server/server.py [--port N] [--db PATH] [--settings PATH] [--notices PATH]
#                                  [--reports PATH]
# It prints one line "listening on <port>" and serves until killed.
import argparse
import hashlib
import io
import json
import os
import re
import sqlite3
import sys
import threading
import time
import urllib.parse
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DEFAULT_SETTINGS = {"minvcode": 0, "ads": "admob", "useAdmobMediation": False, "lines": {}}
ZIP_DATE = (2020, 1, 1, 0, 0, 0)
ARGS = None
LOCK = threading.Lock()
ZIP_CACHE = {"key": None, "data": None, "md5": None}


def log(msg):
    print(msg, file=sys.stderr, flush=True)


def load_json(path, default):
    try:
        with open(path, encoding="utf-8") as f:
            return json.load(f)
    except (OSError, ValueError) as e:
        log("cannot read %s: %s" % (path, e))
        return default


def db_zip():
    """(zip bytes, md5 hex) for the db file; rebuilt only when its mtime or size changes."""
    st = os.stat(ARGS.db)
    key = (ARGS.db, st.st_mtime_ns, st.st_size)
    with LOCK:
        if ZIP_CACHE["key"] != key:
            with open(ARGS.db, "rb") as f:
                raw = f.read()
            info = zipfile.ZipInfo("subway.db", date_time=ZIP_DATE)
            info.compress_type = zipfile.ZIP_DEFLATED
            info.create_system = 3
            info.external_attr = 0o644 << 16
            buf = io.BytesIO()
            with zipfile.ZipFile(buf, "w") as zf:
                zf.writestr(info, raw, compresslevel=6)
            data = buf.getvalue()
            ZIP_CACHE.update(key=key, data=data, md5=hashlib.md5(data).hexdigest())
        return ZIP_CACHE["data"], ZIP_CACHE["md5"]


def line_stations(subway_id):
    """[(statnId, statnNm)] in order along the line; empty if the db or line is missing."""
    if not os.path.isfile(ARGS.db):
        return []
    uri = "file:%s?mode=ro" % urllib.parse.quote(os.path.abspath(ARGS.db))
    try:
        con = sqlite3.connect(uri, uri=True)
        try:
            rows = con.execute("SELECT statnId, statnNm, statnCd FROM stninfo_arr "
                               "WHERE subwayId=? ORDER BY statnCd", (subway_id,)).fetchall()
        finally:
            con.close()
    except sqlite3.Error as e:
        log("db error: %s" % e)
        return []
    seen, out = set(), []
    for sid, name, _ in rows:
        if str(sid) not in seen:
            seen.add(str(sid))
            out.append((str(sid), name))
    return out


def arrivals(subway_id, statn_id, now):
    sched = load_json(ARGS.settings, DEFAULT_SETTINGS).get("lines", {}).get(subway_id)
    if not sched or not subway_id.isdigit():
        return []
    stations = line_stations(int(subway_id))
    ids = [s[0] for s in stations]
    if statn_id not in ids:
        return []
    headway, hop = max(1, int(sched["headway"])), max(1, int(sched["hop"]))
    n, k = len(stations), ids.index(statn_id)  # k: 0-based index of the queried station
    names = [s[1] for s in stations]
    recptn = time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(now))
    circle = subway_id == "1002"
    result = []
    for up in (True, False):
        # order: station indices in travel order; j: hops from the origin to the queried station
        order = list(range(n - 1, -1, -1)) if up else list(range(n))
        j = order.index(k)
        nxt = names[order[j + 1]] if j + 1 < n else names[k]
        terminus = names[order[-1]]
        offset = j * hop
        first = -(-(now - offset) // headway) * headway  # earliest departure not yet past us
        for dep in (first, first + headway):
            arr = dep + offset - now
            steps = min(j, max(0, (now - dep) // hop))
            at = names[order[steps]]
            if arr == 0:
                msg2 = "%s 도착" % names[k]
            elif arr <= 30:
                msg2 = "%s 진입" % names[k]
            else:
                msg2 = "%d분 %d초 후 (%s)" % (arr // 60, arr % 60, at)
            train_no = "%d%04d" % (int(subway_id) % 10, (2 * (dep // headway) + up) % 10000)
            c_statn = nxt + "방면"
            result.append({
                "subwayId": subway_id, "statnId": statn_id, "statnNm": names[k],
                "updnLine": ("외선" if up else "내선") if circle else ("상행" if up else "하행"),
                "trainLineNm": "%s행 - %s" % (terminus, c_statn), "cStatnNm": c_statn,
                "bStatnNm": terminus + "행", "bTrainNo": train_no,
                "bArvlTm": arr, "bArvlDt": str(arr), "curstatnsn": j - steps,
                "arvlMsg2": msg2, "arvlMsg3": at, "recptnDt": recptn,
            })
    return result


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send(self, code, body, ctype="application/json; charset=utf-8"):
        if isinstance(body, (dict, list)):
            body = json.dumps(body, ensure_ascii=False)
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def target(self):
        parts = urllib.parse.urlsplit(self.path)
        path = re.sub("/+", "/", parts.path)
        return path, {k: v[-1] for k, v in urllib.parse.parse_qs(parts.query, True).items()}

    def form(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8", "replace")
        return {k: v[-1] for k, v in urllib.parse.parse_qs(body, True).items()}

    def do_GET(self):
        path, q = self.target()
        if path == "/subway/data.php":
            if not os.path.isfile(ARGS.db):
                return self.send(503, "db file missing: %s\n" % ARGS.db, "text/plain")
            data, md5 = db_zip()
            if q.get("get") == "json":
                s = load_json(ARGS.settings, DEFAULT_SETTINGS)
                return self.send(200, {"md5": s.get("md5", md5), "minvcode": s.get("minvcode", 0),
                                       "ads": s.get("ads", "admob"),
                                       "useAdmobMediation": s.get("useAdmobMediation", False)})
            if q.get("get") == "data":
                return self.send(200, data, "application/zip")
            return self.send(400, "unknown get\n", "text/plain")
        if path == "/subway/notice.php":
            notices = load_json(ARGS.notices, {"notices": []})
            if isinstance(notices, list):
                notices = {"notices": notices}
            return self.send(200, notices)
        self.send(404, "not found\n", "text/plain")

    def do_POST(self):
        path, _ = self.target()
        form = self.form()
        if path == "/subway/report.php":
            entry = {"time": time.strftime("%Y-%m-%d %H:%M:%S"), "vcode": form.get("vcode", ""),
                     "vname": form.get("vname", ""), "msg": form.get("msg", "")}
            with LOCK, open(ARGS.reports, "a", encoding="utf-8") as f:
                f.write(json.dumps(entry, ensure_ascii=False) + "\n")
            return self.send(200, "ok", "text/plain; charset=utf-8")
        if path == "/mBus/subway/getArvlByInfo.bms":
            rows = arrivals(form.get("subwayId", ""), form.get("statnId", ""), int(time.time()))
            return self.send(200, {"error": {"errorCode": "0000",
                                             "errorMessage": "정상 처리되었습니다."},
                                   "resultList": rows})
        self.send(404, "not found\n", "text/plain")


def main():
    global ARGS
    p = argparse.ArgumentParser(description="Stub for the app server and live-arrival API")
    p.add_argument("--port", type=int, default=0)
    p.add_argument("--db", default="src/main/res/raw/subway")
    p.add_argument("--settings", default="stubs/server/settings.json")
    p.add_argument("--notices", default="stubs/server/notices.json")
    p.add_argument("--reports", default="target/stub-server/reports.jsonl")
    ARGS = p.parse_args()
    os.makedirs(os.path.dirname(os.path.abspath(ARGS.reports)), exist_ok=True)
    server = ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler)
    server.daemon_threads = True
    print("listening on %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
