/*
 * Plays all three levels as FAY, finishing each with a known time. Each time must land in slot 0
 * of that level's table and in record 1. The ending pages are then walked back to the menu.
 */
package alchemist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FinishTest extends Phone {

	@Test
	public void finishedLevelsAreStoredAndLeadToTheEnding() throws Exception {
		enterName("FAY");
		press(SELECT);
		int[][] tables = {Alchemist.bestTimes1, Alchemist.bestTimes2, Alchemist.bestTimes3};
		for (int level = 1; level <= 3; ++level) {
			assertEquals(level, Alchemist.level);
			// Moves allowed fall by two per level: 10, 8 and 6.
			assertEquals(12 - 2 * level, Alchemist.movesLeft);
			finishWith(60 + level);
			assertEquals(-1, Alchemist.cursorX);
			assertEquals("FAY", Alchemist.names[0]);
			assertEquals(60 + level, tables[level - 1][0]);
			// Record 1 keeps slot 0, and level n's time sits at byte 6 + 4n, so at 10, 14 and 18.
			assertEquals(60 + level, stored(1, 6 + 4 * level));
			press(OTHER);
		}
		assertEquals(7, Alchemist.screen);
		assertEquals(1, Alchemist.animStep);
		press(DOWN);
		assertTrue(Alchemist.scroll > 0);
		press(SELECT);
		assertEquals(1, Alchemist.animStep);
		press(SOFT_RIGHT);
		assertEquals(2, Alchemist.animStep);
		assertEquals(0, Alchemist.scroll);
		press(SOFT_RIGHT);
		assertEquals(2, Alchemist.screen);
	}
}
