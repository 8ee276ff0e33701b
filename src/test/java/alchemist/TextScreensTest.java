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
		waitFor(() -> Alchemist.scroll == 256);
		sleep(200);
		display().keyReleased(DOWN);
		settle();
		assertEquals(256, Alchemist.scroll);
		press(50);
		assertTrue(Alchemist.scroll < 256 && Alchemist.scroll % 4 == 0);
		press(SELECT);
		assertEquals(2, Alchemist.screen);
		openMenuItem(3);
		assertEquals(9, Alchemist.screen);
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
}
