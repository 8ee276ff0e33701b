/*
 * Checks the best-times pages. SOFT_RIGHT turns to the next level and, from level 3, to the menu.
 * SOFT_LEFT turns back a page or, from level 1, to the menu.
 */
package alchemist;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoresTest extends Phone {

	@Test
	public void pagesShowTheFiveBestAndLeaveToTheMenu() {
		int[] times = {50, 40, -1, 30, 60, 20, 70};
		for (int i = 0; i < times.length; ++i) {
			Alchemist.names[i] = "P" + i;
			Alchemist.bestTimes1[i] = times[i];
		}
		openMenuItem(5);
		assertEquals(8, Alchemist.screen);
		// 20, 30, 40, 50 and 60 sit at slots 5, 3, 1, 0 and 4; 70 misses out and slot 2 is empty.
		assertEquals("5 3 1 0 4", ranks());
		press(SOFT_RIGHT);
		assertEquals(2, Alchemist.level);
		assertEquals(-1, Alchemist.rank1);
		press(SOFT_RIGHT);
		press(SOFT_LEFT);
		assertEquals(2, Alchemist.level);
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		assertEquals(2, Alchemist.screen);
		openMenuItem(5);
		press(SOFT_LEFT);
		assertEquals(2, Alchemist.screen);
	}
}
