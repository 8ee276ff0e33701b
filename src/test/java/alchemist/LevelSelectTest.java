/*
 * Checks that level choice after name entry is capped by the levels the entered name has unlocked
 * through its stored best times, and that choosing one starts it with that level's moves.
 */
package alchemist;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelSelectTest extends Phone {

	@Test
	public void unlockedLevelIsChosenAndStarted() {
		Alchemist.names[4] = "ANN";
		Alchemist.bestTimes1[4] = 50;
		enterName("ANN");
		assertEquals(4, Alchemist.screen);
		press(UP);
		assertEquals(1, Alchemist.level);
		press(DOWN);
		assertEquals(2, Alchemist.level);
		// Key 56 leaves the level at 2, since ANN's one level-1 time unlocks no further.
		press(56);
		assertEquals(2, Alchemist.level);
		press(SELECT);
		assertEquals(5, Alchemist.screen);
		assertEquals(2, Alchemist.level);
		assertEquals(8, Alchemist.movesLeft);
		press(SOFT_RIGHT);
	}

	/** Stored times of the entered name against the levels they unlock. */
	@Test
	public void storedTimesUnlockLevels() {
		String[] names = {"BEN", "BEN", "BEN", "BEN", "EVA"};
		int[][] times = {{-1, -1, -1}, {30, -1, -1}, {-1, 40, -1}, {-1, -1, 50}, {30, 40, 50}};
		// The count is one above the highest level with a time, capped at 3, so a level-3 time
		// alone unlocks all three; EVA's times count nothing for BEN.
		int[] unlocked = {1, 2, 3, 3, 1};
		for (int c = 0; c < names.length; ++c) {
			Alchemist.names[9] = names[c];
			Alchemist.bestTimes1[9] = times[c][0];
			Alchemist.bestTimes2[9] = times[c][1];
			Alchemist.bestTimes3[9] = times[c][2];
			enterName("BEN");
			assertEquals("case " + c, unlocked[c], Alchemist.unlockedLevels);
			press(SELECT);
			press(SOFT_RIGHT);
		}
	}
}
