/*
 * Watches the screen value from before the MIDlet starts until the menu shows. It then checks the
 * start-up order, the loaded images and the strings read at start.
 */
package alchemist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest extends Phone {

	/**
	 * The screen values in the order seen, filled by the watcher thread and read only after it is
	 * joined.
	 */
	static final List<Integer> screens = new ArrayList<Integer>();

	/** Replaces Phone's start so the screens are watched from before the constructor runs. */
	@BeforeClass
	public static void startPhone() throws Exception {
		Thread watcher = new Thread(() -> {
			while (Alchemist.screen != 2) {
				// Records a value only when it differs from the last one, so each visit appears
				// once.
				if (screens.isEmpty() || screens.get(screens.size() - 1) != Alchemist.screen)
					screens.add(Alchemist.screen);
				// Polling every millisecond keeps short-lived screens from being missed.
				sleep(1);
			}
		});
		watcher.start();
		// This returns only once the menu shows, so the join waits for the watcher's last pass.
		Phone.startPhone();
		watcher.join();
	}

	@Test
	public void loadingBarThenIntroThenMenu() {
		// The menu's 2 is not listed, since the watcher stops on it.
		assertEquals("[0, 13, 1]", screens.toString());
		assertEquals(100, Alchemist.progress);
		assertNotNull(Alchemist.fontImage);
		assertNotNull(Alchemist.flankMirrored);
		assertEquals(2, Alchemist.screen);
	}

	@Test
	public void stringsAreReadInOrder() {
		assertEquals("NEW GAME", Alchemist.menuItem0);
		assertEquals("EXIT", Alchemist.menuItem6);
		assertEquals("MUSIC OFF", Alchemist.optionOff);
		assertEquals("NEW BEST TIME!", Alchemist.secretBestLine2);
		assertEquals("Slide the pieces", Alchemist.helpLines[0]);
		assertEquals("Alchemist v.1.0", Alchemist.aboutLines[0]);
		assertEquals("Congratulations!", Alchemist.page1Lines[0]);
		assertArrayEquals(new String[] {"Thank you for", "playing Alchemist.", "", "Play again for",
				"faster times, or", "look for the", "secret level."}, Alchemist.page2Lines);
	}
}
