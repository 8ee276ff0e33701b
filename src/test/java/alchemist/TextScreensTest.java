/*
 * Checks the text screens reached from the menu. Credits scroll only between 0 and 256 while a key
 * is held. Help and about take their own line counts, and each screen leaves by its key.
 */
package alchemist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextScreensTest extends Phone {

	@Test
	public void creditsHelpAndAboutScrollWithinLimits() {
		openMenuItem(2);
		assertEquals(11, Alchemist.screen);
		press(UP);
		assertEquals(0, Alchemist.scroll);
		display().keyPressed(DOWN);
		// Holding DOWN scrolls to 256; the extra 200 ms shows it stops there.
		waitFor(() -> Alchemist.scroll == 256);
		sleep(200);
		display().keyReleased(DOWN);
		settle();
		assertEquals(256, Alchemist.scroll);
		press(50);
		// Key 50 scrolls back up, in steps that keep scroll a multiple of 4.
		assertTrue(Alchemist.scroll < 256 && Alchemist.scroll % 4 == 0);
		press(SELECT);
		assertEquals(2, Alchemist.screen);
		openMenuItem(3);
		assertEquals(9, Alchemist.screen);
		// The help screen takes its line count from helpCount.
		assertEquals(Alchemist.helpCount, Alchemist.itemCount);
		press(56);
		assertTrue(Alchemist.scroll > 0);
		press(SOFT_RIGHT);
		assertEquals(2, Alchemist.screen);
		openMenuItem(4);
		assertEquals(12, Alchemist.screen);
		assertEquals(Alchemist.aboutCount, Alchemist.itemCount);
		press(53);
		assertEquals(2, Alchemist.screen);
	}

	@Test
	public void oneShortPressScrollsTheHelpAFewPixels() {
		openMenuItem(3);
		// Past the menu's 200 ms pass, so the canvas thread runs the help's own loop.
		sleep(250);
		display().keyPressed(DOWN);
		sleep(50);
		display().keyReleased(DOWN);
		settle();
		// A 50 ms press scrolls, but stays under a quarter of (itemCount - 5) * 16.
		assertTrue(Alchemist.scroll > 0 && Alchemist.scroll < (Alchemist.itemCount - 5) * 16 / 4);
		press(SOFT_RIGHT);
		assertEquals(2, Alchemist.screen);
	}
}
