/*
 * Checks name entry on its letter grid. An empty name is refused. A submitted name opens the level
 * choice and is offered again next time. The cursor wraps between rows, stops at the grid's
 * corners, deletes and types.
 */
package alchemist;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NameEntryTest extends Phone {

	@Test
	public void aNameGoesOnAndIsOfferedAgain() {
		openMenuItem(0);
		assertEquals(3, Alchemist.screen);
		press(SOFT_RIGHT);
		// SOFT_RIGHT with no name typed stays on name entry.
		assertEquals(3, Alchemist.screen);
		press(SOFT_LEFT);
		assertEquals(2, Alchemist.screen);
		enterName("ZOE");
		assertEquals(4, Alchemist.screen);
		assertEquals("ZOE", Alchemist.playerName);
		press(SELECT);
		press(SOFT_RIGHT);
		openMenuItem(0);
		assertEquals("ZOE", Alchemist.nameBuf.toString());
		press(SOFT_LEFT);
	}

	static String cursor() {
		return Alchemist.cursorX + "," + Alchemist.cursorY;
	}

	@Test
	public void gridWrapsCapsAndDeletes() {
			openMenuItem(0);
		moveTo(0, 0);
		press(LEFT);
		press(UP);
		assertEquals("0,0", cursor());
		moveTo(6, 0);
		press(RIGHT);
		assertEquals("0,1", cursor());
		// Key 52 moves left, taking 0,1 back to the end of row 0.
		press(52);
		assertEquals("6,0", cursor());
		moveTo(6, 3);
		press(RIGHT);
		press(DOWN);
		assertEquals("6,3", cursor());
		// 6,3 deletes; twelve presses empty whatever name was offered.
		for (int i = 0; i < 12; ++i)
			press(SELECT);
		assertEquals("", Alchemist.nameBuf.toString());
		moveTo(5, 3);
		press(SELECT);
		moveTo(4, 3);
		for (int i = 0; i < 12; ++i)
			press(53);
		// 5,3 types an underscore and 4,3 a Z, and typing stops at ten characters.
		assertEquals("_ZZZZZZZZZ", Alchemist.nameBuf.toString());
		press(SOFT_LEFT);
	}
}
