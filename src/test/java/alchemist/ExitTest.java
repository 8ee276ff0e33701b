/*
 * Checks that choosing Exit from the menu stops the canvas loop and unloads the game, leaving the
 * emulator with another MIDlet current.
 */
package alchemist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Phone {

	@Test
	public void exitStopsTheCanvasAndEndsTheMidlet() {
		exit();
		assertFalse(Alchemist.canvas.running);
		waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Alchemist));
		assertTrue(MIDletBridge.getCurrentMIDlet() != null);
	}
}
