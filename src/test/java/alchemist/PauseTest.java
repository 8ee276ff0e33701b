/*
 * Checks the pause screen. Its prompt blinks, and resuming moves startTime on so the paused span
 * is not counted. An app pause and restart keeps the level, and the level can be abandoned to the
 * menu.
 */
package alchemist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest extends Phone {

	@Test
	public void pauseBlinksResumesWithoutThePausedTimeAndAbandons() throws Exception {
		enterName("PIA");
		press(SELECT);
		long start = Alchemist.startTime;
		press(SOFT_LEFT);
		assertEquals(6, Alchemist.screen);
		boolean shown = false, hidden = false;
		for (int i = 0; i < 75; ++i) {
			shown |= Alchemist.promptVisible;
			hidden |= !Alchemist.promptVisible;
			sleep(20);
		}
		assertTrue(shown && hidden);
		press(OTHER);
		assertEquals(5, Alchemist.screen);
		// 75 samples 20 ms apart keep the game paused at least 1.5 s.
		assertTrue(Alchemist.startTime - start >= 1500);
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		assertEquals(5, Alchemist.screen);
		press(SOFT_LEFT);
		press(SOFT_RIGHT);
		assertEquals(2, Alchemist.screen);
	}
}
