/*
 * Checks saved records across restarts. A fresh store gives default names, times, player name,
 * secret best and music. A save made on leaving the music screen survives an exit and a new start
 * of the MIDlet. A store that cannot open leaves the defaults, and the music screen can still be
 * left.
 */
package alchemist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

public class RecordsTest extends Phone {

	@Test
	public void anEmptyStoreGivesDefaultsASaveComesBackAndAStoreThatWontOpenGivesThemToo() {
		assertEquals("", Alchemist.names[3]);
		assertEquals(-1, Alchemist.bestTimes2[3]);
		assertEquals("", Alchemist.playerName);
		assertEquals(-1, Alchemist.secretBest);
		assertTrue(Alchemist.musicOn);
		Alchemist.names[3] = "ZED";
		Alchemist.bestTimes2[3] = 75;
		Alchemist.playerName = "ZED";
		Alchemist.secretBest = 42;
		// Changing music makes leaving the screen save, and the save takes the hand-set name,
		// time, player name and secret best with it.
		openMenuItem(1);
		press(SELECT);
		press(SOFT_LEFT);
		exit();
		// Clearing these two fields before the restart shows the values read afterwards come from
		// the store.
		Alchemist.names[3] = "";
		Alchemist.bestTimes2[3] = -1;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitFor(() -> Alchemist.screen == 1);
		assertEquals("ZED", Alchemist.names[3]);
		assertEquals(75, Alchemist.bestTimes2[3]);
		assertEquals(-1, Alchemist.bestTimes1[3]);
		assertEquals("ZED", Alchemist.playerName);
		assertEquals(42, Alchemist.secretBest);
		assertFalse(Alchemist.musicOn);
		toMenu();
		exit();
		// The phone starts each run with the static fields unset; this JVM still holds the old store.
		Alchemist.recordStore = null;
		Common emulator = (Common) MIDletBridge.getMicroEmulator();
		// Every open throws RecordStoreNotFoundException, so the game runs with no store.
		emulator.setRecordStoreManager(new MemoryRecordStoreManager() {
			public RecordStore openRecordStore(String name, boolean create) throws RecordStoreNotFoundException {
				throw new RecordStoreNotFoundException();
			}
		});
		emulator.initMIDlet(true);
		waitFor(() -> Alchemist.screen == 1);
		toMenu();
		// With no store the defaults hold, and leaving the music screen after a change still
		// reaches the menu.
		assertEquals("", Alchemist.names[3]);
		assertEquals(-1, Alchemist.bestTimes2[3]);
		openMenuItem(1);
		press(SELECT);
		press(SOFT_LEFT);
		assertEquals(2, Alchemist.screen);
	}
}
