package alchemist;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's Headless in this JVM and presses keys through the
 * emulator's own path, and goes on to the menu, where the tests start and end. Each test class
 * runs in a fresh JVM, since the game keeps its state in static fields.
 */
public abstract class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final int OTHER = 49;

	@BeforeClass
	public static void startPhone() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "alchemist.Alchemist"});
		waitFor(() -> Alchemist.screen == 1);
		toMenu();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Waits until the event thread has handled everything queued before. */
	static void settle() {
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(Alchemist.instance).callSerially(done::countDown);
		try {
			assertTrue("event thread stuck", done.await(30, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void press(int key) {
		display().keyPressed(key);
		display().keyReleased(key);
		settle();
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Lets the intro play, then holds a key that the menu ignores until the menu shows and takes
	 * keys.
	 */
	static void toMenu() {
		waitFor(() -> Alchemist.animStep == 4);
		waitFor(() -> Alchemist.animStep == 0);
		display().keyPressed(OTHER);
		waitFor(() -> Alchemist.screen == 2 && !Alchemist.busy);
		display().keyReleased(OTHER);
		settle();
	}

	static void openMenuItem(int item) {
		while (Alchemist.menuSel != item)
			press(RIGHT);
		press(SELECT);
	}

	/** Chooses Exit; the MIDlet is gone once instance is null. */
	static void exit() {
		while (Alchemist.menuSel != 6)
			press(LEFT);
		display().keyPressed(SELECT);
		waitFor(() -> Alchemist.instance == null);
	}

	/** Opens name entry, deletes the offered name, types the new one and submits it. */
	static void enterName(String name) {
		openMenuItem(0);
		moveTo(6, 3);
		while (Alchemist.nameBuf.length() > 0)
			press(SELECT);
		for (int i = 0; i < name.length(); ++i) {
			int c = name.charAt(i) - 'A';
			moveTo(c % 7, c / 7);
			press(SELECT);
		}
		press(SOFT_RIGHT);
	}

	/**
	 * Leaves one triple to make with the up key, sets the clock to secs and makes the last move.
	 */
	static void finishWith(int secs) {
		setBoard("2.2abcab", "a2bcabca", "abcabcab", "bcabcabc", "cabcabca", "abcabcab", "bcabcabc", "cabcabca");
		Alchemist.timer = 3;
		Alchemist.startTime = System.currentTimeMillis() - secs * 1000L - 100;
		waitFor(() -> Alchemist.minutes * 60 + Alchemist.seconds == secs);
		press(UP);
	}

	static String ranks() {
		return Alchemist.rank1 + " " + Alchemist.rank2 + " " + Alchemist.rank3 + " " + Alchemist.rank4 + " " + Alchemist.rank5;
	}

	/** The 4-byte int at index in record id of the game's store. */
	static int stored(int id, int index) throws Exception {
		return Alchemist.readInt(Alchemist.recordStore.getRecord(id), index);
	}

	static void moveTo(int x, int y) {
		while (Alchemist.cursorY < y) press(DOWN);
		while (Alchemist.cursorY > y) press(UP);
		while (Alchemist.cursorX < x) press(RIGHT);
		while (Alchemist.cursorX > x) press(LEFT);
	}

	/**
	 * Rows top to bottom: '.' the empty cell (the cursor), 1-3 pieces, a-c removed pieces of kinds
	 * 1-3.
	 */
	static void setBoard(String... rows) {
		for (int y = 0; y < 8; ++y) {
			for (int x = 0; x < 8; ++x) {
				char c = rows[y].charAt(x);
				Alchemist.board[y][x] = c == '.' ? 0 : c >= 'a' ? 'a' - c - 1 : c - '0';
				if (c == '.') {
					Alchemist.cursorX = x;
					Alchemist.cursorY = y;
				}
			}
		}
	}

	/** Row y in setBoard's letters. */
	static String row(int y) {
		StringBuilder s = new StringBuilder();
		for (int x = 0; x < 8; ++x) {
			int b = Alchemist.board[y][x];
			s.append(b == 0 ? '.' : b > 0 ? (char)('0' + b) : (char)('a' - b - 1));
		}
		return s.toString();
	}
}
