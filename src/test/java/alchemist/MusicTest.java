/*
 * Checks that on the music screen any key toggles music, with the menu player pausing and starting
 * again, and that leaving writes the setting only after a change.
 */
package alchemist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest extends Phone {

	@Test
	public void anyKeyTogglesAndLeavingSavesOnlyAChange() throws Exception {
		openMenuItem(1);
		assertEquals(10, Alchemist.screen);
		assertTrue(Alchemist.musicOn);
		press(SELECT);
		assertFalse(Alchemist.musicOn);
		assertEquals(Player.PREFETCHED, Alchemist.menuPlayer.getState());
		press(OTHER);
		assertTrue(Alchemist.musicOn);
		assertEquals(Player.STARTED, Alchemist.menuPlayer.getState());
		press(SOFT_LEFT);
		assertEquals(2, Alchemist.screen);
		// Off then on again leaves the setting as it was, so nothing is written.
		assertEquals(0, Alchemist.recordStore.getNumRecords());
		openMenuItem(1);
		press(SOFT_RIGHT);
		press(SOFT_LEFT);
		assertEquals(2, Alchemist.screen);
		// Record 16 holds the setting at byte 10, 0 once music is off.
		assertEquals(0, stored(16, 10));
	}
}
