/*
 * Checks that the seven-item menu selection wraps both ways, and that each of the first six items
 * opens its screen and comes back by that screen's own key.
 */
package alchemist;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest extends Phone {

	@Test
	public void selectionWrapsAndEachItemOpensItsScreen() {
		press(LEFT);
		assertEquals(6, Alchemist.menuSel);
		press(UP);
		assertEquals(0, Alchemist.menuSel);
		press(DOWN);
		assertEquals(6, Alchemist.menuSel);
		press(54);
		assertEquals(0, Alchemist.menuSel);
		press(52);
		assertEquals(6, Alchemist.menuSel);
		int[] screens = {3, 10, 11, 9, 12, 8};
		// Each screen leaves by a different key, index for index with screens.
		int[] back = {SOFT_LEFT, SOFT_LEFT, SELECT, SOFT_RIGHT, 53, SOFT_LEFT};
		for (int i = 0; i < 6; ++i) {
			openMenuItem(i);
			assertEquals(screens[i], Alchemist.screen);
			press(back[i]);
			assertEquals(2, Alchemist.screen);
		}
	}
}
