/*
 * Calls the board, time-table and record helpers directly on hand-set state. Boards use setBoard's
 * letters and are read back with row. timer starts at 63, so each cleared triple shows as a drop
 * of 3.
 */
package alchemist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the jobs rest on, called as the game calls them while the menu shows. */
public class RulesTest extends Phone {

	/**
	 * Compares all eight rows, naming the first that differs.
	 */
	static void assertBoard(String... rows) {
		for (int y = 0; y < 8; ++y)
			assertEquals("row " + y, rows[y], row(y));
	}

	@Test
	public void exactlyThreeEqualPiecesInALineClear() {
		setBoard("111a222b", "a3333abc", "abcab111", "aaabcabc", "2b2b2b2b", "c1c1c1c1", "bab3a3b.", "abcabcab");
		Alchemist.timer = 63;
		Alchemist.clearMatches();
		// Only exact runs of three clear: 111 and 222 in row 0 and 111 in row 2 turn to a, b and
		// a, while row 1's four 3s stay. Three triples take timer from 63 to 54.
		assertBoard("aaaabbbb", "a3333abc", "abcabaaa", "aaabcabc", "2b2b2b2b", "c1c1c1c1", "bab3a3b.", "abcabcab");
		assertEquals(54, Alchemist.timer);
	}

	@Test
	public void columnsClearAndChainsClearOnTheNextPass() {
		setBoard("1abcabca", "1b3cabca", "1c3abcab", "aa3bcabc", "bb3cbcab", "cabc1ab2", "b1111ab2", "abca1b.2");
		Alchemist.timer = 63;
		Alchemist.clearMatches();
		// Column runs of three clear: column 0 at the top, and columns 4 and 7 at the bottom.
		// Column 2's four 3s stay.
		assertBoard("aabcabca", "ab3cabca", "ac3abcab", "aa3bcabc", "bb3cbcab", "cabcaabb", "b111aabb", "abcaab.b");
		assertEquals(54, Alchemist.timer);
		Alchemist.clearMatches();
		// Clearing column 4 cut row 6's four 1s to three, which the second pass clears, taking
		// timer from 54 to 51.
		assertEquals("baaaaabb", row(6));
		assertEquals(51, Alchemist.timer);
	}

	@Test
	public void fillBoardDealsTwentyOneOfEachWithNoLineOfThree() {
		// Thirty deals, each checked for 21 pieces of each kind, a gap under the cursor and no
		// line of exactly three.
		for (int n = 0; n < 30; ++n) {
			Alchemist.fillBoard();
			int[] kinds = new int[4];
			for (int y = 0; y < 8; ++y)
				for (int x = 0; x < 8; ++x)
					kinds[Alchemist.board[y][x]]++;
			assertArrayEquals(new int[] {1, 21, 21, 21}, kinds);
			assertEquals(0, Alchemist.board[Alchemist.cursorY][Alchemist.cursorX]);
			for (int i = 0; i < 8; ++i) {
				int row = 1, col = 1;
				for (int j = 1; j <= 8; ++j) {
					// j runs to 8 so a run reaching the last cell is checked too; a run ends where
					// the next cell differs or the line ends.
					row = j < 8 && Alchemist.board[i][j] == Alchemist.board[i][j - 1] ? row + 1 : checkRun(row);
					col = j < 8 && Alchemist.board[j][i] == Alchemist.board[j - 1][i] ? col + 1 : checkRun(col);
				}
			}
		}
	}

	/**
	 * Ends a run: fails on exactly three, since longer runs are allowed, and starts the next run
	 * at 1.
	 */
	static int checkRun(int length) {
		assertTrue("a line of three", length != 3);
		return 1;
	}

	@Test
	public void finishedTimeTakesAFreeSlotElseReplacesTheSlowest() {
		Alchemist.level = 1;
		Alchemist.minutes = 1;
		Alchemist.seconds = 40;
		Alchemist.nameBuf = new StringBuffer("AL");
		// 1 min 40 s goes in as 100 in the first free slot.
		Alchemist.finishLevel();
		assertEquals("AL", Alchemist.names[0]);
		assertEquals(100, Alchemist.bestTimes1[0]);
		Alchemist.names[0] = "BO";
		Alchemist.names[1] = "AL";
		Alchemist.level = 2;
		// AL's level-2 time goes to slot 1, which holds AL, leaving BO's slot 0 empty.
		Alchemist.finishLevel();
		assertEquals(100, Alchemist.bestTimes2[1]);
		assertEquals(-1, Alchemist.bestTimes2[0]);
		int[] times = {50, 90, 70, 60, 80, 200, 200, 200, 200, 200, 200, 200, 200, 200, 200};
		for (int i = 0; i < 15; ++i) {
			Alchemist.names[i] = "P" + i;
			Alchemist.bestTimes1[i] = times[i];
		}
		Alchemist.bestTimes2[1] = 75;
		Alchemist.level = 1;
		Alchemist.seconds = 25;
		// With every slot named, AL's 1 min 25 s, 85, replaces slot 1's 90 and takes its name, and
		// that slot's level-2 time is cleared to -1.
		Alchemist.finishLevel();
		times[1] = 85;
		assertArrayEquals(times, Alchemist.bestTimes1);
		assertEquals("AL", Alchemist.names[1]);
		assertEquals(-1, Alchemist.bestTimes2[1]);
		Alchemist.nameBuf = new StringBuffer("CY");
		// CY's equal 85 leaves the table as it was.
		Alchemist.finishLevel();
		assertArrayEquals(times, Alchemist.bestTimes1);
		assertEquals("AL", Alchemist.names[1]);
	}

	@Test
	public void ranksOrderTheFiveBestWithTiesToTheLowerSlot() {
		int[] times = {30, 20, -1, 20, 40, 0, 10, 50, -1, -1, -1, -1, -1, -1, -1};
		System.arraycopy(times, 0, Alchemist.bestTimes3, 0, 15);
		Alchemist.level = 3;
		Alchemist.computeRanks();
		// Slot 5's 0 and the -1 slots are passed over. The two 20s rank lower slot first, giving 6
		// 1 3 0 4.
		assertEquals("6 1 3 0 4", ranks());
		Alchemist.bestTimes3[0] = Alchemist.bestTimes3[1] = Alchemist.bestTimes3[3] = Alchemist.bestTimes3[4] = -1;
		Alchemist.computeRanks();
		// Only 10 and 50 count now, so two ranks fill and the rest are -1.
		assertEquals("6 7 -1 -1 -1", ranks());
	}

	@Test
	public void recordFieldsAreWrittenAndReadBack() {
		byte[] data = new byte[14];
		// writeInt uses 4 bytes, high byte first: 300 is 1·256 + 44, so data[13] is 44.
		assertEquals(4, Alchemist.writeInt(300, data, 10));
		assertEquals(300, Alchemist.readInt(data, 10));
		assertEquals(44, data[13]);
		Alchemist.writeInt(4101, data, 10);
		assertEquals(4101, Alchemist.readInt(data, 10));
		Alchemist.writeInt(-1, data, 10);
		assertEquals(-1, Alchemist.readInt(data, 10));
		// writeName always takes 10 bytes, cutting a longer name and padding AB with zeros. Byte
		// 10, still -1 from writeInt, shows nothing past them is touched.
		assertEquals(10, Alchemist.writeName("ABCDEFGHIJKL", data, 0));
		assertEquals("ABCDEFGHIJ", new String(data, 0, 10));
		Alchemist.writeName("AB", data, 0);
		assertArrayEquals(new byte[] {'A', 'B', 0, 0, 0, 0, 0, 0, 0, 0, -1}, java.util.Arrays.copyOf(data, 11));
	}
}
