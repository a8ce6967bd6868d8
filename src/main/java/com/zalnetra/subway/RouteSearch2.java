/*
 * Finds a subway route between two stations in two ways and returns the better one.
 * findShortestPath runs a weighted priority-queue search (bfs) once for each line the source
 * serves and keeps the best result. It then calls findMinTransPath, which asks MinTrans for the
 * line sequences with the fewest transfers and runs a second search that allows only transfers
 * matching those sequences. Both searches record the cheapest RouteData reaching each station and
 * walk prevNo links back from the destination. The public entry points load StationData into the
 * data field before searching, and they set the static RouteData.isMinTransfer flag to match the
 * search that produced the result.
 */
package com.zalnetra.subway;

import com.zalnetra.subway.entity.RouteData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.PriorityQueue;

public class RouteSearch2 {
    @SuppressWarnings("unused")
    private static final String TAG = "RouteSearch2";

    /**
     * Assigned by the public entry points; bfs and MinTrans read it, so they only work after one
     * of those entry points has run.
     */
    private StationData data;
    private boolean isDebugMode = false;
    private boolean isConstrainedSearch = false;
    /**
     * Added to a step's weight each time a search records a transfer, in both bfs and
     * minTransPath.
     */
    protected static int defaultTransferWeightPath = 3; // 경로상 환승은 페널티를 적게 준다.
    protected static int defaultTransferWeight = 8;

    /**
     * Returns a fixed warning key while the current time lies strictly between two fixed
     * epoch-millisecond bounds, and null otherwise; the route passed in does not change the
     * answer.
     */
    public static String isWarningPath(RouteResult result) {
        long now = Calendar.getInstance().getTimeInMillis();
        // 2018/06/14 KST 00:00:00 ~ 2018/10/31 KST 00:00:00
        if (1528902000000l < now && now < 1540911600000l) {
            ArrayList<RouteResult.Data> lastData = result.getRouteData();
            return "20180614_DONGDAEMON_CLOSED_TRANSFERPATH";
        }
        return null;
    }

    public void setDebugMode(boolean isDebugMode){
        this.isDebugMode = isDebugMode;
    }

    /**
     * Delegates to the two-argument overload, which tries every line of the source itself.
     */
    public RouteResult findShortestPath(Station _source, Station _destination, int linenoActive) {
        return findShortestPath(_source, _destination);
    }

    /**
     * The min-transfer route wins only when it takes strictly fewer minutes; a tie keeps the
     * shortest route.
     */
    public RouteResult findShortestPath(Station _source, Station _destination) {
        RouteData.isMinTransfer =false;
        data = StationData.getData();
        RouteResult result = null;
        RouteResult temp = null;
        for (int linenoActive : _source.lineno) {
            ArrayList<Station> path = bfs(_source, _destination, linenoActive);
            // 결과
            temp = RouteResult.createResultShortest(path);

            // A positive compareTo means the current result ranks after temp, so temp replaces it;
            // on the first pass result is null and temp is taken.
            if (result == null || result.compareTo(temp) > 0){
                result = temp;
            }
        }

        // 경로2.최소환승
        RouteResult minTransResult = findMinTransPath(_source,  _destination);

        if(isDebugMode){
            System.out.println("Route 1 : " + result);
            System.out.println("Route 2 : " + minTransResult);
        }

        // Example: shortest 30 minutes and min-transfer 28 gives 2 > 0, so the min-transfer route
        // is returned with the flag still true; 30 against 30 falls through to the else branch.
        if(minTransResult!=null && (result.getMinutes() - minTransResult.getMinutes()) > 0){
            return minTransResult;
        }
        else{
            // findMinTransPath left the flag true, so it is reset here to match the route being
            // returned.
            RouteData.isMinTransfer =false;
            return result;
        }
    }


    public RouteResult findMinTransPath(Station _source, Station _destination, int linenoActive) {
        return findMinTransPath(_source, _destination);

    }

    /**
     * Returns null when no source line yields a non-empty path.
     */
    public RouteResult findMinTransPath(Station _source, Station _destination) {

        RouteResult result = null;
        RouteResult temp = null;
        // Set before any search runs and left set on return; findShortestPath decides later
        // whether to clear it.
        RouteData.isMinTransfer =true;
        data = StationData.getData();
        for (int linenoActive : _source.lineno) {
            ArrayList<RouteData> path = minTransPath(_source, _destination, linenoActive);
            // Lines with no reachable path are skipped, so they never replace a found result.
            if( path==null || path.size() == 0) {
                continue;
            }
            // 결과
            temp = RouteResult.createResult(path);
            if (result == null || result.compareTo(temp) > 0)
                result = temp;
        }

        return result;
    }


    /**
     * Expands stations in the queue order given by RouteData's ordering and returns stations
     * listed from the destination back toward the source.
     */
    private ArrayList<Station> bfs(Station source, Station destination, int linenoActive){
        System.out.println(data.getList().size());
        System.out.println("MAX INDEX : " + data.getMaxIndex());
        // Indexed by station number, so station numbers must stay below 5 * 1024.
        boolean[] visited = new boolean[5 * 1024];
        Arrays.fill(visited, false);
        System.out.println(source.name);
        // BFS
        PriorityQueue<RouteData> queue = new PriorityQueue<RouteData>();
        // The start entry has weight 0 and rides the requested line.
        queue.add(new RouteData(source.no, 0, linenoActive));
        HashMap<Integer, RouteData> path = new HashMap<Integer, RouteData>();
        while(queue.size() > 0) {

            RouteData r = queue.poll();

            // The search stops at the first destination entry the queue yields.
            if (r.no == destination.no)
                break;
            Station parent = data.findByNumber(r.no);
            if (isDebugMode) {
                Station prevStation = data.findByNumber(r.prevNo);
                System.out.println(prevStation.name + "->" + parent.name + " queue " + queue.size() + " path " + path.size() + " w : " + r.weight);
            }
            // A station is marked only when polled, not when queued, so it can sit in the queue
            // several times; it is never pushed again once expanded.
            visited[parent.no] = true;
            int index = -1;

            // adjstn and adjweight are parallel arrays, and index tracks the shared position.
            for (int adjNo : parent.adjstn) {
                index++;
                if (!visited[adjNo]) {
                    Station child = data.findByNumber(adjNo);
                    int weight = r.weight + parent.adjweight[index];
                    int curLine = r.curLine;

                    int[] lineno = child.lineno;

                    // 제한 검색 시 103번 역에서 정차 노선을 제한한다.
                    if ( isConstrainedSearch && child.no == 103){
                        if( curLine == 2){
                            lineno = new int[]{2,4};
                        }
                        else if( curLine == 4){
                            lineno = new int[]{2,4};
                        }
                        else if( curLine == 5){
                            lineno = new int[]{5};
                        }
                    }

                    // 해당 역에 정차하지 않는 경우 환승이 필요하다.
                    boolean isTransfer = true;
                    for (int thisLine : lineno) {
                        if (curLine == thisLine) {
                            isTransfer = false;
                            break;
                        }
                    }
                    // A transfer adds a transfer count and the path penalty, and the step goes on
                    // along a line that both stations serve.
                    RouteData childStep = new RouteData(child.no, parent.no, weight, curLine, curLine);

                    if( isTransfer){
                        childStep.tc++;
                        childStep.weight += defaultTransferWeightPath;
                        // Picks the last line that parent and child share. Example: parent {2, 4}
                        // and child {4, 5} set the line to 4; with no shared line, the step keeps
                        // curLine.
                        for (int thisLine : lineno) for (int parentLine : parent.lineno)
                            if (thisLine == parentLine) childStep.curLine = childStep.nextLine = thisLine;
                    }

                    // Every candidate step is queued, even when a cheaper entry for that child
                    // already exists in path.
                    queue.add(childStep);
                    // The cheapest entry queued for a station is kept as its parent.
                    if(path.get(child.no)==null || path.get(child.no).compareTo(childStep) > 0){// 더 싼 경로만 기록한다.
                        path.put(child.no, childStep);
                    }

                }
            }
        }
        if(isDebugMode)	System.out.print(destination.name);

        // The source is marked visited before any child is recorded, so it never gets a path
        // entry, and the walk ends there at the latest. If the destination was never reached, the
        // list holds only the destination.
        ArrayList<Station> listpath = new ArrayList<Station>();
        listpath.add(destination);
        Station s = destination;
        while( true){
            RouteData r = path.get(s.no);
            if( r == null) break;
            s = data.findByNumber(r.prevNo);
            if( s == null) break;

            listpath.add(s);
            if( s == source) break;
        }
        return listpath;
    }



    /*
     * 최소 환승 노선 조합(minTrans)을 따라 source 역에서 destination 역까지의 경로를 찾는다.
     * 결과는 destination 에서 source 방향으로 기록된 RouteData 목록이다.
     */
    private ArrayList<RouteData> minTransPath(Station source, Station destination, int linenoActive){

        ArrayList<int[]> minTrans = null;

        Station parent;
        if(isDebugMode) System.out.println("\nminTransPath : ###" + source.name + " -> " + destination.name);
        StationData data = StationData.getData();
        data.getList();

        MinTrans mt = new MinTrans();
        // Each sequence starts with linenoActive and ends with a line serving the destination; it
        // is {linenoActive} alone when that line already reaches it.
        minTrans = mt.getMinTrans( linenoActive, destination);

        // minTrans 만들어졌는지 테스트
        StringBuilder sb = new StringBuilder("\n");
        sb.append(source + " -> " + destination + " : ");

        for (int[] line : minTrans) {
            for(int i : line){
                sb.append(i).append(' ');
            }
            sb.append('\n');
        }
        System.out.println(sb);

        // Used only by the 불광 -> 연신내 check below.
        ArrayList<Integer> destLineList = new ArrayList<Integer>();
        for(int no : destination.lineno) destLineList.add(no);

        PriorityQueue<RouteData> queue = new PriorityQueue<RouteData>();

        boolean[] visited = new boolean[5 * 1024];
        Arrays.fill(visited, false);
        queue.add(new RouteData(source.no, 0, linenoActive));
        HashMap<Integer, RouteData> path = new HashMap<Integer, RouteData>();
        while(queue.size() > 0){

            RouteData r = queue.poll();
            if(r.no == destination.no)	break;

            parent = data.findByNumber(r.no);

            // find active line number
            if(parent.linenoActive == 0 )	parent.linenoActive = linenoActive;
            else if(parent.lineno.length==1 && parent.linenoActive==0)	parent.linenoActive = r.curLine;

            if(isDebugMode) System.out.println(parent.name + parent.no + " " + Arrays.toString(parent.adjstn));

            visited[parent.no] = true;
            int index = -1;

            for (int adjNo : parent.adjstn) {
                index++;

                if (!visited[adjNo]) {
                    Station child = data.findByNumber(adjNo);

                    if(isDebugMode) System.out.println(parent.name + " -> " + child.name + " lineAct" + parent.linenoActive + " " + Arrays.toString(child.lineno) + " " + r.weight);

                    int weight = r.weight + parent.adjweight[index];
                    // The polled entry's nextLine is the line it continues on after any transfer
                    // taken to reach it.
                    int curLine = r.nextLine;	// 현재 이동 중인 라인

                    // 6호선으로 불광 -> 연신내 이동은 목적지가 6호선에 있으면 제외한다.
                    if( curLine == 6 && parent.name.equals("불광")  && child.name.equals("연신내") && destLineList.contains(6) ) {
                        continue;
                    }
                    // 3, 6호선 대곡 <-> 연신내 구간은 제외한다.
                    if( ( parent.linenoActive == 3 || parent.linenoActive == 6) && parent.name.equals("대곡") && child.name.equals("연신내") ) {
                        continue;
                    }
                    if(   ( parent.linenoActive == 3 || parent.linenoActive == 6) && parent.name.equals("연신내") && child.name.equals("대곡")  ){
                        continue;
                    }
                    // 라인
                    for(int j = 0; j < child.lineno.length; ++j){
                        int nextLineNo = child.lineno[j];

                        // 1호선 대구역 <-> 동대구역 구간은 10번 라인으로 처리한다.
                        if ( curLine == 1 && parent.name.equals("대구역") && child.name.equals("동대구역")) nextLineNo = 10;
                        if ( curLine == 1 && parent.name.equals("동대구역") && child.name.equals("대구역")) nextLineNo = 10;

                        RouteData childStep = new RouteData(child.no, parent.no, weight, curLine, nextLineNo);
                        if (isDebugMode)
                            System.out.println("curLine : " + curLine + " nextLineNo : " + nextLineNo + " " + child.name + " " + child.lineno.length);
                        // The transfer count is inherited from the parent step and grows only when
                        // a transfer passes the check below.
                        childStep.tc = r.tc;


                        // 환승이 minTrans 의 노선 조합에 맞는지 확인한다.
                        if (curLine != nextLineNo) {
                            boolean isValidPath = false;
                            for (int[] line : minTrans) {
                                if (line.length > r.tc + 1) {
                                    if (line[r.tc + 1] == nextLineNo) {
                                        for (int ln : child.lineno) {
                                            if (ln == line[r.tc]) {
                                                isValidPath = true;
                                            }

                                        }
                                    }
                                }
                            }
                            if (!isValidPath) continue;
                            childStep.weight += defaultTransferWeightPath;
                            childStep.tc++;
                            childStep.nextLine = nextLineNo;

                        }


                        // Skips the add when the queue already holds an entry equal by
                        // RouteData.equals.
                        if (!queue.contains(childStep)) {
                            queue.add(childStep);
                            if( isDebugMode) System.out.println("add " + childStep);
                        }
                        if(path.get(child.no)==null || path.get(child.no).compareTo(childStep) > 0){// 더 싼 경로만 기록한다.
                            path.put(child.no, childStep);
                        }
                    }
                }
            }

        }
        if(isDebugMode) System.out.print(destination.name);

        // The result holds RouteData steps from the destination back toward the source. It is
        // empty when the destination has no entry, which findMinTransPath treats as no path.
        ArrayList<RouteData> listpath = new ArrayList<RouteData>();

        Station s = destination;
        while(true){
            RouteData r = path.get(s.no);
            if(r==null) break;
            s = data.findByNumber(r.prevNo);
            if(s==null) break;

            listpath.add(r);
            if(s==source) break;
        }

        return listpath;
    }

    /**
     * Searches the line adjacency table depth-first for every line sequence of minimal length from
     * a start line to any destination line. It reads the outer data field.
     */
    class MinTrans {

        private int[] _destLines;
        private byte[][] _adj;
        /**
         * Holds the line prefix being explored, with index 0 as the start line; depth can never
         * exceed its 15 slots.
         */
        private int[] _v = new int[15];
        /**
         * The maximum depth still worth exploring; it shrinks to the length of the shortest
         * sequence found so far.
         */
        private int _limit ;
        private ArrayList<int[]> _results;

        private boolean isDestnation(int line){
            for(int i : _destLines){
                if(i==line) return true;
            }
            return false;
        }

        protected ArrayList<int[]> getMinTrans(int startLine, Station destStation){

            _results = new ArrayList<int[]>();
            _destLines = destStation.lineno;
            if( isDestnation(startLine) ) {
                int[] min = {startLine};
                _results.add(min);
                return _results;
            }

            _adj = data.adjlines[data.city];


            // init adjlines
            String dateKey = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date());
            // The adjacency table used is the one for today's date key.
            _adj = data.getAdjLines(data.city, dateKey);

            // Example: a table of 12 rows allows prefixes up to depth 10.
            _limit = _adj.length - 2;
            _v[0] = startLine;
            dfsAdjSearch( startLine, 1);

            return _results;
        }

        private void dfsAdjSearch(int fromLine, int depth) {
            // Branches deeper than the best known length cannot improve the result.
            if (depth > _limit) return;

            int i;
            int j = 0;
            boolean isUnvisited;
            boolean isFound = false;

            // check destination
            for (i = 0; i < _adj[fromLine].length; i++) {
                // Every destination line adjacent to this prefix adds a sequence.
                if (isDestnation(_adj[fromLine][i])) {
                    int[] result = new int[depth + 1];
                    for (j = 0; j < depth; j++) result[j] = _v[j];
                    result[depth] = _adj[fromLine][i];

                    // A shorter hit discards earlier, longer sequences and tightens the limit; a
                    // hit at equal depth is appended, so all results share the minimum length.
                    if (depth < _limit) {
                        _results.clear();
                        _limit = depth;
                    }
                    _results.add(result);
                    isFound = true;
                }
            }
            // A prefix that already reaches the destination is not extended.
            if (isFound) return;

            // adjline search
            for (i = 0; i < _adj[fromLine].length; i++) {
                isUnvisited = true;
                // The check covers prefix entries from index 1 on; the start line at index 0 is
                // not compared.
                for (j = 1; j < depth; j++) {
                    if (_adj[fromLine][i] == _v[j]) isUnvisited = false;
                }
                if (isUnvisited) {
                    // Each sibling overwrites this slot, so no undo is needed after the recursive
                    // call.
                    _v[depth] = _adj[fromLine][i];
                    dfsAdjSearch(_adj[fromLine][i], depth+1);
                }
            }

        }
    }
}
