/*
 * Checks that the name HELIUM leads through a prompt to level 4 with four moves. Its time goes to
 * secretBest and record 16 only, never to a level table.
 */
package alchemist;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SecretLevelTest extends Phone {

	@Test
	public void secretTimeIsKeptInSecretBestOnly() throws Exception {
		enterName("HELIUM");
		assertEquals(14, Alchemist.screen);
		press(OTHER);
		assertEquals(5, Alchemist.screen);
		assertEquals(4, Alchemist.level);
		assertEquals(4, Alchemist.movesLeft);
		finishWith(75);
		assertEquals(75, Alchemist.secretBest);
		assertEquals(75, stored(16, 14));
		for (int i = 0; i < 15; ++i) {
			assertEquals("", Alchemist.names[i]);
			assertEquals(-1, Alchemist.bestTimes3[i]);
		}
		press(OTHER);
		assertEquals(2, Alchemist.screen);
	}
}
