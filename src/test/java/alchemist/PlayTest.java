/*
 * Plays level 1 as PAT on hand-set boards to check slides, clears, move counting, restored triples
 * and the clock. A key slides the neighbouring piece into the gap: UP takes the piece below, LEFT
 * the one to the right. timer and movesLeft are set by hand so their changes can be read.
 */
package alchemist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest extends Phone {

	@BeforeClass
	public static void startLevel() {
		enterName("PAT");
		press(SELECT);
	}

	@Test
	public void slidesClearExactlyThreeAndTheClockCounts() {
		assertEquals(5, Alchemist.screen);
		setBoard("abc.abca", "bca1bcab", "cabcabca", "abcabcab", "bcabcabc", "cabcabca", "abcabcab", "bcabcabc");
		// The 1 under the gap rises, and the gap drops to row 1.
		press(UP);
		assertEquals("bca.bcab", row(1));
		assertEquals("abc1abca", row(0));
		press(LEFT);
		assertEquals("bcab.cab", row(1));
		press(RIGHT);
		press(DOWN);
		assertEquals("abc.abca", row(0));
		setBoard("2.2abcab", "a2bcabca", "abcabcab", "bcabcabc", "cabcabca", "abcabcab", "bcabcabc", "cabcabca");
		Alchemist.timer = 63;
		int score = Alchemist.score;
		int moves = Alchemist.movesLeft;
		// The 2 rises between two 2s, making 222 in row 0; it clears to b's, adds 10 to score and
		// takes timer from 63 to 60.
		press(UP);
		assertEquals("bbbabcab", row(0));
		assertEquals(score + 10, Alchemist.score);
		assertEquals(60, Alchemist.timer);
		setBoard("abcabcab", "bcabcabc", "cabcabca", "ab22.2ab", "bcab2abc", "abcabcab", "bcabcabc", "cabcabca");
		// Four 2s in a row do not clear, so score holds and no move is used.
		press(UP);
		assertEquals("ab2222ab", row(3));
		assertEquals(score + 10, Alchemist.score);
		assertEquals(moves, Alchemist.movesLeft);
		int clock = Alchemist.minutes * 60 + Alchemist.seconds;
		sleep(1500);
		assertTrue(Alchemist.minutes * 60 + Alchemist.seconds > clock);
	}

	@Test
	public void movesAreCountedAndATripleComesBack() {
		setBoard(".1abcabc", "abcabcab", "bcabcabc", "cabcabca", "abcabcab", "bcabcabc", "cabcabca", "abcabcab");
		Alchemist.timer = 60;
		Alchemist.movesLeft = 3;
		// At timer 60 this slide leaves movesLeft at 3, while at 57 the slide back costs one.
		press(LEFT);
		assertEquals(3, Alchemist.movesLeft);
		Alchemist.timer = 57;
		press(RIGHT);
		assertEquals(2, Alchemist.movesLeft);
		setBoard("2.2abcab", "a2bcabca", "abcabcab", "bcabcabc", "cabcabca", "abcabcab", "bcabcabc", "cabcabca");
		// The triple raises movesLeft from 2 to 12 and takes timer from 57 to 54.
		press(UP);
		assertEquals(12, Alchemist.movesLeft);
		assertEquals(54, Alchemist.timer);
		setBoard(".1abcabc", "abcabcab", "bcabcabc", "cabcabca", "abcabcab", "bcabcabc", "cabcabca", "abcabcab");
		Alchemist.movesLeft = 1;
		// Using the last move brings a cleared triple back: timer goes from 54 to 57 and movesLeft
		// becomes 10.
		press(LEFT);
		assertEquals(10, Alchemist.movesLeft);
		assertEquals(57, Alchemist.timer);
		int[] kinds = new int[4];
		for (int y = 0; y < 8; ++y)
			for (int x = 0; x < 8; ++x)
				kinds[Math.max(Alchemist.board[y][x], 0)]++;
		kinds[0] = 0;
		// Drops the gap's count and the one 1 already on the board, leaving only restored pieces;
		// exactly three of a single kind must remain.
		kinds[1]--;
		int[] sorted = kinds.clone();
		java.util.Arrays.sort(sorted);
		assertArrayEquals(new int[] {0, 0, 0, 3}, sorted);
		// The first two restored cells share row 0, so the third comes from a spare further off.
		setBoard("1231aba2", "23123123", "a1231231", "12312312", "23123123", "31231231", "12bb2312", "2312312.");
		Alchemist.timer = 30;
		Alchemist.movesLeft = 1;
		// A fixed seed makes the choice of the spare cell repeatable.
		Alchemist.random = new java.util.Random(7);
		press(RIGHT);
		// The b at row 6, column 2 comes back as a 2, while row 0's a at column 4 stays removed.
		assertEquals(2, Alchemist.board[6][2]);
		assertEquals(-1, Alchemist.board[0][4]);
	}
}
