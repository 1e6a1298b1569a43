/*
 * Checks HitRegions: regions are numbered from 1 in the order added, points on an edge count as
 * inside, overlaps go to the earlier region, and a miss returns 0.
 */
package com.ralnonex.schubi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HitRegionsTest {

	@Test
	public void edgesCountEarlierRegionWinsAndAMissIsZero() {
		HitRegions regions = new HitRegions();
		regions.addRegion(0, 0, 100, 100);
		regions.addRegion(50, 50, 200, 200);
		assertEquals(1, regions.hitTest(100, 100));
		assertEquals(1, regions.hitTest(60, 60));
		assertEquals(2, regions.hitTest(200, 150));
		assertEquals(0, regions.hitTest(200.5f, 150));
	}
}
