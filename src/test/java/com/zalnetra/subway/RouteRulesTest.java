/*
 * Plain JUnit tests of RouteResult on hand-built Stations: link adds one-way weighted neighbours,
 * and station lists are passed destination first. RouteData.isMinTransfer is a static that changes
 * how results compare, so clear resets it after every test.
 */
package com.zalnetra.subway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnetra.subway.entity.RouteData;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** The rules routes rest on: which line each leg takes, transfers and minutes, and the order. */
public class RouteRulesTest {

	private static Station station(int no, int... lines) {
		Station s = new Station();
		s.no = no;
		s.name = "S" + no;
		s.lineno = lines;
		return s;
	}

	/**
	 * Needs a's adjstn and adjweight to be arrays already; both grow by one, so they stay the same
	 * length, and b gets no link back.
	 */
	private static void link(Station a, Station b, int minutes) {
		a.adjstn = Arrays.copyOf(a.adjstn, a.adjstn.length + 1);
		a.adjweight = Arrays.copyOf(a.adjweight, a.adjweight.length + 1);
		a.adjstn[a.adjstn.length - 1] = b.no;
		a.adjweight[a.adjweight.length - 1] = minutes;
	}

	@After
	public void clear() {
		RouteData.isMinTransfer = false;
	}

	@Test
	public void shortestLegsKeepTheLineThatLastsLongest() {
		Station a = station(1, 1, 2), b = station(2, 1, 2), c = station(3, 2), d = station(4, 3, 2), e = station(5, 3);
		link(a, b, 2);
		link(b, c, 3);
		link(c, d, 1);
		link(d, e, 4);
		// destination first, as the search hands it on
		RouteResult r = RouteResult.createResultShortest(new ArrayList<>(Arrays.asList(e, d, c, b, a)));
		int[] lines = r.getRouteData().stream().mapToInt(x -> x.lineno).toArray();
		assertTrue(Arrays.toString(lines), Arrays.equals(new int[] { 2, 2, 2, 3, 3 }, lines));
		assertEquals(1, r.getTransferCount());
		// 10 minutes of links plus one transfer weight.
		assertEquals(2 + 3 + 1 + 4 + RouteSearch2.defaultTransferWeightPath, r.getMinutes());
	}

	@Test
	public void fewestTransfersWinOnlyWhileTheMinimumTransferSearchRuns() {
		Station a = station(1, 1), b = station(2, 1, 2), c = station(3, 2), d = station(4, 1);
		link(a, b, 1);
		link(b, c, 1);
		link(a, d, 10);
		RouteResult withTransfer = RouteResult.createResultShortest(new ArrayList<>(Arrays.asList(c, b, a)));
		RouteResult direct = RouteResult.createResultShortest(new ArrayList<>(Arrays.asList(d, a)));
		assertEquals(1, withTransfer.getTransferCount());
		assertEquals(2 + RouteSearch2.defaultTransferWeightPath, withTransfer.getMinutes());

		RouteData.isMinTransfer = true;
		// direct costs 10 minutes with no transfer, and withTransfer costs 2 minutes plus one
		// transfer weight. The fewest-transfers order prefers direct and the other order prefers
		// withTransfer, which holds only while that weight is under 8.
		assertTrue(direct.compareTo(withTransfer) < 0);
		RouteData.isMinTransfer = false;
		assertTrue(withTransfer.compareTo(direct) < 0);
	}
}
