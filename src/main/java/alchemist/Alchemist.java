/*
 * Runs a sliding-piece matching puzzle as a MIDlet. All of its state lives in static fields shared
 * by the canvas thread, the key callbacks and the static helper methods. The constructor shows a
 * loading bar while it loads sounds, images, the text resource and saved records, and startApp
 * then hands over to an animated intro. The integer `screen` selects which branch of keyPressed,
 * paint and run is active. Key handlers and helpers change fields and set dirty flags, and paint
 * redraws only the regions those flags name. Helpers set `busy` while they rearrange state, so
 * keyPressed drops keys until they finish.
 */
package alchemist;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One instance is created by the platform; the constructor stores it in `instance`, which the
 * static helpers use for resource loading and for ending the application.
 */
public class Alchemist extends MIDlet {

// <editor-fold defaultstate="collapsed" desc="Fields">

	// Text
	public static String menuItem0;
	public static String menuItem1;
	public static String menuItem2;
	public static String menuItem3;
	public static String menuItem4;
	public static String menuItem5;
	public static String menuItem6;
	public static String labelPause;
	public static String labelMenu;
	public static String titleLevel;
	public static String titleComplete;
	public static String labelResume;
	public static String titleEditor;
	public static String labelOk;
	public static String labelPrev;
	public static String optionOn;
	public static String optionOff;
	public static String labelPlay;
	public static String hintAnyKey;
	public static String hintWait;
	public static String firstPlaceLine1;
	public static String firstPlaceLine2;
	public static String firstPlaceLine3;
	public static String secondPlaceLine1;
	public static String secondPlaceLine2;
	public static String resultHeading;
	public static String thirdPlaceLine;
	public static String fourthPlaceLine;
	public static String fifthPlaceLine;
	public static String secretBestLine1;
	public static String secretBestLine2;

	/**
	 * Cleared by exitApp after the application has been told to end.
	 */
	public static Alchemist instance;
	public static GameCanvas canvas;
	public static Display display;
	public static Random random;
	/**
	 * Opened by the constructor, and closed, deleted and reopened by saveRecords; it stays null
	 * when opening fails, and loadRecords and saveRecords check for that.
	 */
	public static RecordStore recordStore;
	
	/**
	 * Shown by the credits screen (11), one line per 16 pixels; its length becomes itemCount,
	 * which bounds the scrolling.
	 */
	public static final String[] creditLines = {
			"Alchemist v.1.0", "", 
			"Copyright \u00A9 2004", 
			"Acme Games Co.,", 
			"All rights reserved.", "", 
			"Thank you for choosing ", 
			"our product. We hope", 
			"you will enjoy it.", "", 
			"www.acme-games.example", "", 
			"Only for legal ", "users:", 
			"If you have any", 
			"questions regarding this", 
			"game, please contact", 
			"our support service. ", 
			"Please, specify where ", 
			"you've purchased this", 
			"game." };

	/**
	 * Filled from the first block of the text resource; helpCount is the number of lines kept, and
	 * the about and ending arrays below are filled the same way from the following blocks.
	 */
	public static String[] helpLines;
	public static int helpCount;

	public static String[] aboutLines;
	public static int aboutCount;

	/**
	 * The two pages of the ending screen (7), shown while animStep is 1 and then 2.
	 */
	public static String[] page1Lines;
	public static int page1Count;

	public static String[] page2Lines;
	public static int page2Count;

	/**
	 * Created and realized in the constructor only while soundSupported holds; playMusic loops the
	 * menu and congratulation tunes and plays the other two once.
	 */
	public static Player menuPlayer;
	public static Player congratPlayer;
	public static Player levelCompPlayer;
	public static Player prevPlayer;
	/**
	 * Saved in the last record as the int 1 or 0; playMusic does nothing while it is false.
	 */
	public static boolean musicOn;
	/**
	 * Decided from the platform property and cleared when any player fails to load; player calls
	 * check it, either directly or inside playMusic and stopMusic.
	 */
	public static boolean soundSupported;
	/**
	 * graphImage is used as a sprite sheet: paint clips to the target rectangle and draws the
	 * whole sheet shifted so the wanted region falls inside the clip.
	 */
	public static Image loadImage;
	public static Image backgroundImage;
	public static Image fontImage;
	public static Image graphImage;
	public static Image endImage;
	public static Image flankImage;
	/**
	 * Built by the constructor as left-right mirror images, flankMirrored of all of flankImage and
	 * graphMirrored of a 56 by 42 region of graphImage.
	 */
	public static Image flankMirrored;
	public static Image graphMirrored;
	public static Image selectPicture;

	/**
	 * Used only by the intro; run sets them to null before the first menu so they can be
	 * collected.
	 */
	public static Image part1Image;
	public static Image part2Image;
	public static Image part3Image;
	public static Image part4Image;

	/**
	 * 13 loading, 1 intro, 2 menu, 3 name entry, 4 level select, 5 game, 6 pause, 7 ending, 8
	 * scores, 9 help, 10 music option, 11 credits, 12 about, 14 secret-level notice. The value 0
	 * matches no branch and is set briefly while one screen hands over to another.
	 */
	public static int screen;
	/**
	 * While true, keyPressed ignores every key.
	 */
	public static boolean busy = false;
	/**
	 * Animation frame 0 to 2 for the two animated sprites on the intro and the menu, advanced by
	 * run.
	 */
	public static int frame;
	/**
	 * Menu item 0 to 6; keyPressed wraps it at both ends.
	 */
	public static int menuSel;

	/**
	 * In play, the level start in milliseconds: run derives minutes and seconds from it, and
	 * resumeTimer moves it forward by the paused time. The intro uses it as the start of its
	 * current phase.
	 */
	public static long startTime;
	public static byte minutes;
	public static byte seconds;
	public static long pausedAt;

	/**
	 * Indexed [row][column]. Values 1 to 3 are pieces, 0 is the single empty cell at (cursorX,
	 * cursorY), and a negated value marks a cleared piece that still records its kind, so -2 is a
	 * cleared piece of kind 2.
	 */
	public static int[][] board;
	public static int level;
	public static int score;
	/**
	 * movesLeft counts down only while timer is below 60; at zero it is reset to movesPerLevel and
	 * refillBoard brings back one cleared triple.
	 */
	public static int movesLeft;
	public static int movesPerLevel;
	/**
	 * In play the empty cell, in name entry the highlighted grid cell, in the intro the position
	 * of the moving image. A cursorX of -1 after a finished level makes the next key call
	 * advanceLevel.
	 */
	public static int cursorX;
	public static int cursorY;
	/**
	 * Pieces still on the board: 63 at the start, minus 3 per cleared triple, plus 3 per restored
	 * one. It reaches 0 after 21 net clears, and finishLevel then sets -1 to run the end-of-level
	 * animation.
	 */
	public static int timer;

	/**
	 * Asks paint for a full redraw of the current screen and is cleared by it; the flags below
	 * each ask for one region. readLine and readBlock also use needsRedraw as an end-of-stream
	 * flag while the constructor reads text.
	 */
	public static boolean needsRedraw;
	public static boolean dirtyMinutes;
	public static boolean dirtySeconds;
	public static boolean dirtyMoves;
	public static boolean dirtyHeader;
	public static boolean dirtyBoard;
	public static boolean dirtyMenu;
	public static boolean dirtyName;
	public static boolean dirtyHint;
	
	/**
	 * Phase of the intro, page of the ending, or frame counter of the clear and shake animations;
	 * -1 in the game tells paint to erase the row just shaken.
	 */
	public static int animStep;
	public static int progress;

	/**
	 * Cells of the triple last cleared or restored, which paint animates and then redraws from the
	 * board; firstCol of -1 means none. shakeBoard uses firstRow as the row being shaken.
	 */
	public static int firstCol;
	public static int secondCol;
	public static int thirdCol;
	public static int firstRow;
	public static int secondRow;
	public static int thirdRow;

	/**
	 * In play, the cell the moved piece now occupies; in name entry, the previous highlight to
	 * erase; -1 means nothing to redraw.
	 */
	public static int prevCursorX;
	public static int prevCursorY;

	/**
	 * On the pause screen drawBackdrop asks for the full redraw and promptVisible blinks the pause
	 * label.
	 */
	public static boolean drawBackdrop;
	public static boolean promptVisible;

	/**
	 * Pixel offset of scrolling text, changed in steps of 4; prevScroll is the value before the
	 * last step or -1, and itemCount is the number of lines on the active screen.
	 */
	public static int scroll;
	public static int prevScroll;
	public static int itemCount;

	/**
	 * nameBuf holds the name being edited, at most 10 characters. playerName is the last submitted
	 * name, saved in the last record. The score table uses names[0..14].
	 */
	public static StringBuffer nameBuf;
	public static String playerName;
	public static String[] names;

	/**
	 * Seconds for each table slot and level, -1 or 0 when there is no time; one slot belongs to
	 * one name across all three levels.
	 */
	public static int[] bestTimes1;
	public static int[] bestTimes2;
	public static int[] bestTimes3;

	/**
	 * Best secret-level time in seconds, -1 when there is none.
	 */
	public static int secretBest;

	/**
	 * Highest level, 1 to 3, that the current name may choose on the level-select screen.
	 */
	public static int unlockedLevels;

	/**
	 * Slot indices of the five fastest times for the current level, -1 where fewer times exist;
	 * computeRanks sets them.
	 */
	public static int rank1;
	public static int rank2;
	public static int rank3;
	public static int rank4;
	public static int rank5;

// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Canvas">

	public final class GameCanvas extends FullCanvas implements Runnable {

		/**
		 * The canvas does all drawing and key handling and runs the thread that animates,
		 * auto-repeats and keeps the clock. The size is read once, when the canvas is built.
		 */
		public int height = getHeight();
		public int width = getWidth();
		
		/**
		 * Key currently held, set to 0 on release; run reads it to repeat scrolling and to end the
		 * intro phases.
		 */
		public int lastKey;
		public boolean running;

		/**
		 * Starts run on a new thread at minimum priority; a platform that rejects the priority
		 * still gets the thread started. The loop ends once stopThread clears running.
		 */
		public final void startThread() {
			running = true;			
			Thread thrCanvas = new Thread(this);
			try {
				thrCanvas.setPriority(Thread.MIN_PRIORITY);
			} catch (IllegalArgumentException e) {}
			thrCanvas.start(); 
		}

		public final void stopThread() {
			running = false;
		}

		/**
		 * Fills the screen with one colour and tiles five copies of the flank image down the left
		 * edge and of its mirror, right-aligned, down the right edge.
		 */
		public final void drawBackground(Graphics g) {
			g.setColor(0xedda98);
			g.fillRect(0, 0, width, height);
			int h = flankImage.getHeight();
			for (int i = 4; i >= 0; --i) {
				g.drawImage(flankImage, 0, i * h, Graphics.TOP | Graphics.LEFT);
				g.drawImage(flankMirrored, width, i * h, Graphics.TOP | Graphics.RIGHT);
			}
		}

		/**
		 * Glyphs sit in 11-pixel cells of the font strip. Each character is clipped to its own
		 * cell at x + i*11, and the strip is shifted so that source column (c - 'A' + 10) * 11
		 * falls there: 'A' is cell 10, after the ten digit cells. The characters ':' '_' '<' '!'
		 * ',' use cells 36 to 40, and ':' '!' ',' are drawn 8 pixels wide. The clip is left set on
		 * return.
		 */
		public final void drawText(Graphics g, String txt, int x, int y) {
			// A negative x centres the text: on a 176-pixel screen a 6-character string starts at
			// (176 - 66) / 2 = 55.
			if (x < 0)
				x = (width - 11 * txt.length()) / 2;
			int imgX = 0;
			int w = 0;
			char c = 0;
			for (int i = txt.length() - 1; i >= 0; --i) {
				c = txt.charAt(i);
				w = 11;
				if (c == ':') {
					imgX = (i - 36) * 11 - 3 + 1;
					w = 11 - 3;	
				} else if (c == '_') {
					imgX = (i - 37) * 11;
				} else if (c == '<') {
					imgX = (i - 38) * 11;
				} else if (c == '!') {
					imgX = (i - 39) * 11 - 3;
					w = 11 - 3;
				} else if (c == ',') {
					imgX = (i - 40) * 11 - 3;
					w = 11 - 3;
				} else {
					// For 'C' at i = 0, imgX is (0 - 2 - 10) * 11 = -132, so cell 12 of the strip
					// shows in the clip.
					imgX = (i - c + 'A' - 10) * 11;
				}
				g.setClip(x + i * 11, y, w, 11);
				g.drawImage(fontImage, x + imgX, y, Graphics.TOP | Graphics.LEFT);
			}
		}

		/**
		 * Draws the lowest `digits` decimal digits of n from right to left, 10 pixels apart and
		 * with leading zeros, using digit cells 0 to 9 of the font strip: n = 7 with 2 digits
		 * shows "07", and 123 with 2 digits shows "23".
		 */
		public final void drawNumber(Graphics g, int n, byte digits, int x, int y) {
			int xx = x + (digits - 1) * 10;
			int imgX = 0;
			for (int i = 0; i < digits; ++i) {
				imgX = n % 10 * 11;
				g.setClip(xx, y, 11, 11);
				g.drawImage(fontImage, xx - imgX, y, Graphics.TOP | Graphics.LEFT);
				n /= 10;
				xx -= 10;
			}
		}

		/**
		 * Any release clears the held key, so run stops repeating.
		 */
		public final void keyReleased(int key) {
			lastKey = 0;
		}

		/**
		 * Dispatches on screen. 50, 52, 53, 54 and 56 are the standard Canvas codes for the keys
		 * 2, 4, 5, 6 and 8, each paired with a negative device code for the same action. -6
		 * triggers the action labelled at the bottom left and -7 the one at the bottom right.
		 */
		public final void keyPressed(int key) {
			if (busy)
				return;

			lastKey = key;

			switch (screen) {
			// Main menu: the right and up keys step forward, the left and down keys step back, and
			// fire, 5 or either soft key opens the item.
			case 2: {

				if (key == -4 || key == -1 || key == 54) {					
					// Wraps at both ends, so 6 goes to 0 here and 0 goes to 6 below.
					menuSel = menuSel < 6 ? menuSel + 1 : 0;
					dirtyMenu = true;
					repaint();
					serviceRepaints();
				} else if (key == -3 || key == -2 || key == 52) {
					menuSel = menuSel > 0 ? menuSel - 1 : 6;
					dirtyMenu = true;
					repaint();
					serviceRepaints();
				} else if (key == -6 || key == -7 || key == -5 || key == 53) {
					// Clears the menu screen before the chosen helper runs, so run stops animating
					// the menu and keys match no branch until the helper sets the new screen.
					screen = 0;
					switch (menuSel) {
					case 0: {
						// Play and exit stop the menu tune; the other items leave it playing,
						// which lets the music option stop or restart it.
						stopMenuMusic(true);
						startNameEntry();
						screen = 3;
					} break;
					case 1: {
						stopMenuMusic(false);
						// The setting on entry is kept in dirtyBoard so that leaving can tell
						// whether it changed; dirtyHeader starts false so the wait hint is hidden.
						dirtyBoard = musicOn;
						screen = 10;
						needsRedraw = true;
						dirtyHeader = false;
						repaint();
						serviceRepaints();
					} break;
					case 2: {
						stopMenuMusic(false);
						showCredits();
					} break;
					case 3: {
						stopMenuMusic(false);
						showHelp();
					} break;
					case 4: {
						stopMenuMusic(false);
						showAbout();
					} break;
					case 5: {
						stopMenuMusic(false);
						showScores();
					} break;
					case 6: {
						stopMenuMusic(true);
						exitApp();
					} break;
					}
				}
			} break;
			case 3: {
				// Remembers the old highlight so paint can erase it.
				prevCursorX = cursorX;
				prevCursorY = cursorY;
				// Moving left from column 0 wraps to column 6 of the row above; moving right below
				// wraps the other way. The grid has 7 columns and 4 rows.
				if (key == -3 || key == 52) {
					if (cursorX > 0)
						--cursorX;
					else if (cursorY > 0) {
						cursorX = 6;
						--cursorY;
					}
				} else if (key == -4 || key == 54) {
					if (cursorX < 6) 
						++cursorX;
					else if (cursorY < 3) {
						cursorX = 0;
						++cursorY;
					}
				} else if ((key == -2 || key == 56) && cursorY < 3) {
					++cursorY;
				} else if ((key == -1 || key == 50) && cursorY > 0) {
					--cursorY;
				} else if (key == -7) {
					// The name is submitted only when it is not empty.
					if (nameBuf.length() > 0) {
						submitName();
						return;
					}
				} else if (key == -6) {
					showMenu(true);
					return;
				} else if (key == -5 || key == 53) {
					// Bottom-row cells 5 and 6 are the underscore and the delete mark drawn by
					// paint; the delete mark removes the last character.
					if (cursorY == 3 && cursorX == 6) {
						if (nameBuf.length() > 0) {
							nameBuf.deleteCharAt(nameBuf.length() - 1);
							dirtyName = true;
						}
					} else if (cursorY == 3 && cursorX == 5) {
						if (nameBuf.length() < 10) 
							nameBuf.append('_');
					} else {
						if (nameBuf.length() < 10) 
							nameBuf.append((char)('A' + cursorX + cursorY * 7));
					}
					dirtyName = true;
				} else {
					// Other keys leave the screen unchanged and skip the repaint.
					return;
				}
				repaint();
				serviceRepaints();

			} break;

			case 4: {

				// Up goes to an easier level; down goes to a harder one only when it is unlocked,
				// so with unlockedLevels 2 nothing happens on level 2.
				if ((key == -1 || key == 50) && level > 1) {
					--level;
				} else if ((key == -2 || key == 56) && level < 3) {
					if (unlockedLevels >= level + 1)
						++level;
				} else {
					// Fire or 5 starts the highlighted level; any other key is ignored.
					if (key == -5 || key == 53)
						beginLevel();
					return;
				}
				dirtyBoard = true;
				repaint();
				serviceRepaints();

			} break;
			case 5: {
				// Set once the level-complete text is shown; any key now moves on.
				if (cursorX < 0) {
					advanceLevel();
					return;
				}
				// a direction key slides the neighbouring piece into the empty cell
				if ((key == -3 || key == 52) && cursorX < 7) {
					// The neighbour on the right moves left into the empty cell, so the empty cell
					// moves right; prevCursor records the cell the piece now occupies, for paint.
					board[cursorY][cursorX] = board[cursorY][cursorX + 1];
					board[cursorY][cursorX + 1] = 0;
					prevCursorX = cursorX;
					prevCursorY = cursorY;
					++cursorX;
				} else if ((key == -4 || key == 54) && cursorX > 0) {
					board[cursorY][cursorX] = board[cursorY][cursorX - 1];
					board[cursorY][cursorX - 1] = 0;
					prevCursorX = cursorX;
					prevCursorY = cursorY;
					--cursorX;
				} else if ((key == -2 || key == 56) && cursorY > 0) {
					board[cursorY][cursorX] = board[cursorY - 1][cursorX];
					board[cursorY - 1][cursorX] = 0;
					prevCursorX = cursorX;
					prevCursorY = cursorY;
					--cursorY;
				} else if ((key == -1 || key == 50) && cursorY < 7) {
					board[cursorY][cursorX] = board[cursorY + 1][cursorX];
					board[cursorY + 1][cursorX] = 0;
					prevCursorX = cursorX;
					prevCursorY = cursorY;
					++cursorY;
				} else if (key == -6) {
					// The bottom-left key pauses and the bottom-right key abandons the level for
					// the menu.
					showPrompt();
					return;
				} else if (key == -7) {
					collectGarbageBusy();
					showMenu(true);
					return;
				} else {
					return;
				}
				try {
					// An interrupted sleep abandons the rest of the handling, including the match
					// check.
					Thread.sleep(120);
				} catch (Exception e) {
					return;
				}
				dirtyBoard = true;
				repaint();
				serviceRepaints();
				// clearMatches lowers timer by 3 for every triple it clears. The loop calls it
				// again until a call clears nothing, so a run that became exactly three after an
				// earlier clear is still taken, and foundMatch ends up true if any triple went.
				int t = timer;
				dirtyMoves = true;
				boolean foundMatch = false;
				clearMatches();
				while (timer != t) {
					foundMatch = true;
					dirtyBoard = true;
					dirtyMoves = true;
					repaint();
					serviceRepaints();
					t = timer;
					clearMatches();
				}
				// A move counts only when it cleared nothing and timer is below 60: from 63 the
				// counting starts after two triples (63 to 60 to 57).
				if (timer < 60 && !foundMatch) {
					--movesLeft;
					dirtyMoves = true;

					// With movesLeft at 1, a move that clears nothing brings it to 0; it resets to
					// movesPerLevel and refillBoard restores a triple, which raises timer by 3.
					if (movesLeft == 0) {
						movesLeft = movesPerLevel;
						refillBoard();
						dirtyBoard = true;
					}
					repaint();
					serviceRepaints();
				}
				// Every piece is cleared, so the level ends.
				if (timer == 0) {
					finishLevel();
				}

			} break;
			// The bottom-right key abandons the game for the menu; any other key resumes it.
			case 6: {
				if (key == -7) {
					collectGarbageBusy();
					showMenu(true);
				} else {
					resumeTimer();
				}
			} break;
			case 7:
			case 9:
			case 11:
			case 12: {
				// Down scrolls by 4 until the last five 16-pixel lines are in view: with 20 lines
				// the limit is (20 - 5) * 16 = 240.
				if (key == -2 || key == 56) {
					if (scroll < (itemCount - 5) * 16) {
						prevScroll = scroll;
						scroll += 4;
					}
				} else if (key == -1 || key == 50) {
					if (scroll > 0) {
						prevScroll = scroll;
						scroll -= 4;
					}
				} else if (key != -5 && key != 53 && key != -7) {
					return;
				} else if (screen == 7) {
					if (key != -7) return;
					++animStep;
					if (animStep == 2) {
						itemCount = page2Count;
						needsRedraw = true;
						scroll = 0;
						prevScroll = -1;
						repaint();
						serviceRepaints();
						return;
					} else {
						collectGarbageBusy();
						if (soundSupported)
							if (musicOn)
								stopMusic(congratPlayer);
						showMenu(true);
						return;
					}
				} else {
					showMenu(false);
				}
				// Only the text area is repainted, and only when the offset changed.
				if (prevScroll != scroll) {
					repaint(20, 25, width - 40, height - 25);
					serviceRepaints();
				}
			} break;
			// The bottom-right key shows the next level and the bottom-left key the previous one;
			// stepping below 1 or above 3 returns to the menu.
			case 8: {
				if (key == -7) level++;
				if (key == -6) level--;
				if (level > 3 || level <= 0) {
					returnToMenu();
				} else {
					repaint();
					serviceRepaints();
				}
			} break;
			case 10: {
				if (key == -6) {
					// Saved only when the setting differs from the one kept in dirtyBoard on
					// entry. dirtyHeader makes paint show hintWait first.
					if (musicOn != dirtyBoard) {
						dirtyHeader = true;
						repaint();
						serviceRepaints();
						saveRecords();
					}
					showMenu(false);
				} else {
					musicOn = !musicOn;
					repaint();
					serviceRepaints();
					if (!musicOn && soundSupported) {
						try {
							menuPlayer.stop();
						} catch (MediaException e) {}
					} else if (soundSupported) {
						playMusic(menuPlayer);
					}
				}
			} break;
			// Any key on the secret-level notice starts level 4.
			case 14: {
				screen = 0;
				startLevel(4);
			} break;
			}
		}

		/**
		 * needsRedraw paints the whole screen and each dirty flag one region, and each is cleared
		 * once drawn; the rest of a branch redraws only the animated parts. The scrolling screens
		 * set dirtyBoard back to true after drawing, so their text is redrawn on every repaint.
		 */
		public final void paint(Graphics g) {
			switch (screen) {
			case 1: {
				if (needsRedraw) {
					if (animStep == 0) {
						// Phase 0 of the intro: the title picture, with the icon of the first menu
						// item in the middle.
						g.drawImage(loadImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						
						g.setClip(67, 110, 42, 42);
						g.drawImage(graphImage, 67, 110, Graphics.TOP | Graphics.LEFT);
					} else {
						g.setColor(0x000000);
						g.fillRect(0, 0, width, height);
					}
					needsRedraw = false;
				}
				// The two 14 by 25 windows show animated sprites: the right one uses frame and the
				// left one the next frame, wrapping 2 to 0, so at frame 2 the left one shows frame
				// 0.
				if (animStep == 0) {
					g.setClip(120, 50, 14, 25);
					g.drawImage(loadImage, (width - loadImage.getWidth()) / 2, 10, Graphics.TOP | Graphics.LEFT);
					g.drawImage(graphImage, -112 - frame * 16, 5, Graphics.TOP | Graphics.LEFT);

					int p = frame + 1;
					if (p == 3) p = 0;
					g.setClip(40, 50, 14, 25);
					g.drawImage(loadImage, (width - loadImage.getWidth()) / 2, 10, Graphics.TOP | Graphics.LEFT);
					g.drawImage(graphImage, -192 - p * 16, 5, Graphics.TOP | Graphics.LEFT);
				} else if (animStep == 1) {
					// Phases 1 to 4 each move one image and blank a 4-pixel strip just behind it,
					// on the side it came from, with the current colour.
					g.fillRect(cursorX, cursorY - 4, 55, 4);
					g.drawImage(part1Image, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
				} else if (animStep == 2) {
					g.fillRect(cursorX + 55, cursorY, 4, 20);
					g.drawImage(part2Image, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
				} else if (animStep == 3) {
					g.fillRect(cursorX, cursorY + 20, 55, 4);
					g.drawImage(part3Image, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
				} else if (animStep == 4) {
					g.fillRect(cursorX - 4, cursorY, 4, 20);
					g.drawImage(part4Image, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
				} else if (animStep == 5) {
					// Phase 5 draws black bars that move inward as run raises cursorX and cursorY
					// by 1 per step.
					g.setColor(0x000000);
					g.fillRect(cursorX, 0, 2, height);
					g.fillRect(width - cursorX, 0, 2, height);
					g.fillRect(cursorX, cursorY, width - 2 * cursorX, 2);
					g.fillRect(0, height - 2 * cursorY, width, 4);
				}
			} break;
			case 2: {
				if (needsRedraw) {
					g.setColor(0x000000);
					g.fillRect(0, 0, width, height);
					g.setColor(0xffffff);
					
					// The title picture is cut down to a square under the clip; the arrows drawn
					// below mark the item switcher.
					g.setClip(25, 32, 126, 126);
					g.drawImage(loadImage, (width - loadImage.getWidth()) / 2, 10, Graphics.TOP | Graphics.LEFT);
					
					g.setClip(30, 171, 118, 12);
					g.drawLine(36, 171, 36, 183); g.drawLine(36, 171, 30, 177); g.drawLine(30, 177, 36, 183);
					g.drawLine(140, 171, 140, 183); g.drawLine(140, 171, 146, 177); g.drawLine(146, 177, 140, 183);
					
					needsRedraw = false;
				}
				// Animated sprites, as in the intro but 10 pixels lower.
				g.setClip(120, 60, 14, 25);
				g.drawImage(loadImage, (width - loadImage.getWidth()) / 2, 10, Graphics.TOP | Graphics.LEFT);
				g.drawImage(graphImage, -112 - frame * 16, 15, Graphics.TOP | Graphics.LEFT);
				
				int p = frame + 1;
				if (p == 3) p = 0;
				g.setClip(40, 60, 14, 25);
				g.drawImage(loadImage, (width - loadImage.getWidth()) / 2, 10, Graphics.TOP | Graphics.LEFT);
				g.drawImage(graphImage, -192 - p * 16, 15, Graphics.TOP | Graphics.LEFT);
				
				// The caption is centred in a cleared strip, and the item icon comes from 42-pixel
				// cells of the sprite sheet: menuSel 2 draws the sheet at x = 67 - 84.
				if (dirtyMenu) {
					g.setClip(40, 172, 90, 14);
					g.setColor(0x000000);
					g.fillRect(40, 172, 90, 14);
					switch (menuSel) {
					case 0: drawText(g, menuItem0, -1, 172); break;
					case 1: drawText(g, menuItem1, -1, 172); break;
					case 2: drawText(g, menuItem2, -1, 172); break;
					case 3: drawText(g, menuItem3, -1, 172); break;
					case 4: drawText(g, menuItem4, -1, 172); break;
					case 5: drawText(g, menuItem5, -1, 172); break;
					case 6: drawText(g, menuItem6, -1, 172); break;
					default: break;
					}
					g.setClip(67, 110, 42, 42);
					g.drawImage(loadImage, (width - loadImage.getWidth()) / 2, 10, Graphics.TOP | Graphics.LEFT);
					g.drawImage(graphImage, 67 - menuSel * 42, 110, Graphics.TOP | Graphics.LEFT);
					dirtyMenu = false;
				}
			} break;
			// Name-entry layout: the title bar, a name field at y 66 and a 7 by 4 grid of 19-pixel
			// cells starting at (23, 99), labelled in the same order keyPressed uses.
			case 3: {
				if (needsRedraw) {
					drawBackground(g);
					g.setColor(0x2c1501);
					g.fillRect(22, 19, 132, 15);
					g.fillRect(22, 66, 132, 15);
					g.fillRect(22, 98, 132, 74);
					drawText(g, titleEditor, -1, 21);
					
					g.setColor(0x998541);
					g.setClip(0, 0, width, height);
					
					g.drawRect(21, 18, 133, 16);
					
					g.drawRect(21, 65, 133, 16);
					
					g.drawRect(21, 97, 133, 75);
					for (int i = 5; i >= 0; --i)
						g.drawLine(40 + i * 19, 98, 40 + i * 19, 172);
					g.drawLine(22, 116, 153, 116);
					g.drawLine(22, 135, 153, 135);
					g.drawLine(22, 154, 153, 154);
					
					drawText(g, labelMenu, 15, height + 3 - 20);
					drawText(g, labelOk, 115, height + 3 - 20);
					
					for (int i = 6; i >= 0; --i) {
						drawText(g, "" + (char)('A' + i), 25 + 19 * i, 101);
						drawText(g, "" + (char)('A' + i + 7), 25 + 19 * i, 120);
						drawText(g, "" + (char)('A' + i + 7 + 7), 25 + 19 * i, 139);
					}
					for (int i = 4; i >= 0; --i) {
						drawText(g, "" + (char)('A' + i + 7 + 7 + 7), 25 + 19 * i, 158);
					}
					drawText(g, "_", 120, 158);
					drawText(g, "<", 139, 158);
					
					g.setClip(0, 0, width, height);
					needsRedraw = false;
				}
				// The old highlight is erased by drawing it in the box colour.
				if (prevCursorX >= 0) {
					g.setColor(0x2c1501);
					g.drawRect(23 + prevCursorX * 19, 99 + prevCursorY * 19, 15, 15);
				}
				g.setColor(0xfa1122);
				g.drawRect(23 + cursorX * 19, 99 + cursorY * 19, 15, 15);
				if (dirtyName) {
					g.setColor(0x2c1501);
					g.fillRect(23, 67, 130, 13);
					drawText(g, nameBuf.toString(), 22, 68);
					dirtyName = false;
				}
			} break;
			// Level rows 2 and 3 appear only when unlocked; the marker is redrawn whenever
			// dirtyBoard is set.
			case 4: {
				if (needsRedraw) {
					drawBackground(g);

					g.setColor(0x2c1501);
					g.fillRect(22, 132, 132, 15);
					g.fillRect(22, 152, 132, 15);
					g.fillRect(22, 172, 132, 15);					
					g.setColor(0x998541);
					g.setClip(0, 0, width, height);
					g.drawRect(21, 131, 133, 16);
					g.drawRect(21, 151, 133, 16);
					g.drawRect(21, 171, 133, 16);
					
					g.setClip(21, 15, 134, 100);
					g.drawImage(selectPicture, 21, 15, Graphics.TOP | Graphics.LEFT);
					
					drawText(g, titleLevel, 30, 134);
					drawNumber(g, 1, (byte)1, 90, 134);
					if (unlockedLevels > 1) {
						drawText(g, titleLevel, 30, 154);
						drawNumber(g, 2, (byte)1, 90, 154);
					}
					if (unlockedLevels > 2) {
						drawText(g, titleLevel, 30, 174);
						drawNumber(g, 3, (byte)1, 90, 174);
					}
					needsRedraw = false;
				}
				if (dirtyBoard) {
					g.setColor(0x2c1501);
					g.setClip(120, 134, 11, 11 * 3 + 9 * 2);
					g.fillRect(120, 134, 11, 11);
					g.fillRect(120, 154, 11, 11);
					g.fillRect(120, 174, 11, 11);
					// The marker sits 20 pixels lower per level, so level 2 draws it at y 154.
					g.setClip(120, 134 + 20 * level - 20, 11, 11);
					g.drawImage(graphImage, -160, 134 + 20 * level - 20 - 42, Graphics.TOP | Graphics.LEFT);
					
					dirtyBoard = false;
				}
			} break;
			// Game screen. Cell (x, y) is drawn at (18 + 18x, 16 + 18y) as a 14-pixel piece, with
			// pieces taken from the sheet 84 pixels down.
			case 5: {
				if (animStep > 0) { 
					// vanishing pieces animation
					if (timer < 0) {
						for (int i = 0; i < 8; ++i) {
							if (cursorX == i && cursorY == firstRow) continue;
							g.setClip(18 + i * 18, 16 + firstRow * 18, 14, 14);
							g.drawImage(backgroundImage, 18, 16, Graphics.TOP | Graphics.LEFT);
							
							g.drawImage(graphImage, 18 + i * 18 - 14 * (animStep - 1) - 42 * 4, 16 + firstRow * 18 - 42 * 2, 
									Graphics.TOP | Graphics.LEFT);
						}
					} else {
						// Each cell of the triple is first erased with the board background; on
						// the last step, animStep 1, it stays empty.
						g.setClip(18 + firstCol * 18, 16 + firstRow * 18, 14, 14);
						g.drawImage(backgroundImage, 18, 16, Graphics.TOP | Graphics.LEFT);
						if (animStep != 1)
							g.drawImage(graphImage, 18 + firstCol * 18 - 14 * (animStep - 2) - 42 * 4, 16 + firstRow * 18  - 42 * 2, 
									Graphics.TOP | Graphics.LEFT);
						
						g.setClip(18 + secondCol * 18, 16 + secondRow * 18, 14, 14);
						g.drawImage(backgroundImage, 18, 16, Graphics.TOP | Graphics.LEFT);
						if (animStep != 1)
							g.drawImage(graphImage, 18 + secondCol * 18 - 14 * (animStep - 2) - 42 * 4, 16 + secondRow * 18 - 42 * 2, 
									Graphics.TOP | Graphics.LEFT);
						
						g.setClip(18 + thirdCol * 18, 16 + thirdRow * 18, 14, 14);
						g.drawImage(backgroundImage, 18, 16, Graphics.TOP | Graphics.LEFT);
						if (animStep != 1)
							g.drawImage(graphImage, 18 + thirdCol * 18 - 14 * (animStep - 2) - 42 * 4, 16 + thirdRow * 18 - 42 * 2, 
									Graphics.TOP | Graphics.LEFT);
					}
				}
				// Replaces the bottom bar with the press-any-key hint after a level ends.
				if(dirtyHint) {
					g.setColor(0x47606f);
					g.fillRect(0, height + 2 - 20, width, 22);
					drawText(g, hintAnyKey, -1, height + 5 - 20);
					dirtyHint = false;
				}

				// Erases the row just shaken across the full board width.
				if (animStep == -1) {
					g.setClip(16, 16 + firstRow * 18 - 2, 144, 18);
					g.drawImage(backgroundImage, 18, 16, Graphics.TOP | Graphics.LEFT);
					
					animStep = 0;
					// After the last row: the completion text, then the rank this time would take.
					// shakeBoard runs before finishLevel stores the time, so it is compared with
					// the earlier records.
					if (firstRow == 7) {
						drawText(g, titleLevel, -1, 30);
						drawText(g, titleComplete, -1, 50);

						g.setColor(0x47606f);
						g.setClip(0, height + 2 - 20, width, 22);
						g.fillRect(0, height + 2 - 20, width, 22);
						drawText(g, hintWait, -1, height + 5 - 20);
						g.setClip(0, height + 2 - 20, width, 22);

						// Finish level
						computeRanks();
						// Final clock value in seconds: 2 minutes 5 seconds gives 125.
						int time = minutes * 60 + seconds;
						int result = -1;

						// result is the first rank the time beats, or the first rank that is still
						// empty: with rank times 50, 60 and 70, a time of 65 gives 3.
						if (level == 1) {
							if (rank1 < 0)
								result = 1;
							else if (time < bestTimes1[rank1])
								result = 1;
							else if (rank2 < 0)
								result = 2;
							else if (time < bestTimes1[rank2])
								result = 2;
							else if (rank3 < 0)
								result = 3;
							else if (time < bestTimes1[rank3])
								result = 3;
							else if (rank4 < 0)
								result = 4;
							else if (time < bestTimes1[rank4])
								result = 4;
							else if (rank5 < 0)
								result = 5;
							else if (time < bestTimes1[rank5])
								result = 5;
						} else if (level == 2) {
							if (rank1 < 0)
								result = 1;
							else if (time < bestTimes2[rank1])
								result = 1;
							else if (rank2 < 0)
								result = 2;
							else if (time < bestTimes2[rank2])
								result = 2;
							else if (rank3 < 0)
								result = 3;
							else if (time < bestTimes2[rank3])
								result = 3;
							else if (rank4 < 0)
								result = 4;
							else if (time < bestTimes2[rank4])
								result = 4;
							else if (rank5 < 0)
								result = 5;
							else if (time < bestTimes2[rank5])
								result = 5;
						} else if (level == 3) {
							if (rank1 < 0)
								result = 1;
							else if (time < bestTimes3[rank1])
								result = 1;
							else if (rank2 < 0)
								result = 2;
							else if (time < bestTimes3[rank2])
								result = 2;
							else if (rank3 < 0)
								result = 3;
							else if (time < bestTimes3[rank3])
								result = 3;
							else if (rank4 < 0)
								result = 4;
							else if (time < bestTimes3[rank4])
								result = 4;
							else if (rank5 < 0)
								result = 5;
							else if (time < bestTimes3[rank5])
								result = 5;
						} else if (level == 4) {
							// The secret level keeps a single best time, updated here; finishLevel
							// saves it.
							if (time < secretBest || secretBest < 0) {
								result = 6;
								secretBest = time;
							}
						}
						// Ranks 1, 2 and the secret record have their own messages, ranks 3 to 5
						// share a heading, and a time that ranks nowhere shows no message.
						if (result == 1) {
							drawText(g, firstPlaceLine1, -1, 80);
							drawText(g, firstPlaceLine2, -1, 94);
							drawText(g, firstPlaceLine3, -1, 108);
						} else if (result == 2) {
							drawText(g, secondPlaceLine1, -1, 80);
							drawText(g, secondPlaceLine2, -1, 94);
						} else if (result == 6) {
							drawText(g, secretBestLine1, -1, 80);
							drawText(g, secretBestLine2, -1, 94);
						} else if (result > 0) {
							drawText(g, resultHeading, -1, 80);

							if (result == 3)
								drawText(g, thirdPlaceLine, -1, 94);
							else if (result == 4)
								drawText(g, fourthPlaceLine, -1, 94);
							else
								drawText(g, fifthPlaceLine, -1, 94);
						}

						cursorX = -1; // the next key press advances to the next level
					}
				}
				// Full game redraw: frame borders and the status bar from the sprite sheet, the
				// soft-key labels, the board background, the clock and moves icons, and every
				// cell.
				if (needsRedraw) {
					g.setColor(0x000000);
					g.fillRect(0, 0, width, height - 20);
					g.setClip(0, 0, width, 12);
					g.drawImage(graphImage, 0, -42, Graphics.TOP | Graphics.LEFT);
					g.setClip(0, height - 48, width, 30);
					g.drawImage(graphImage, 0, height - 48 - 42 - 12, Graphics.TOP | Graphics.LEFT);
					g.setClip(0, height + 2 - 20, width, 22);

					g.setColor(0x47606f);
					g.fillRect(0, height + 2 - 20, width, 22);
					drawText(g, labelPause, 5, height + 5 - 20);
					drawText(g, labelMenu, 125, height + 5 - 20);

					for (int i = 1; i <= 3; ++i) {
						g.setClip(0, height - 48 - i * 42, 14, 42);
						g.drawImage(graphImage, -width - 14 * (i -1), height - 48 - i * 42 - 42, Graphics.TOP | Graphics.LEFT);
					}
					g.setClip(0, 12, 14, 42);
					g.drawImage(graphImage, -width - 14 - 14 - 14, -30, Graphics.TOP | Graphics.LEFT);
					g.setClip(width - 14, 12, 14, 42);
					g.drawImage(graphMirrored, width - 14, 12, Graphics.TOP | Graphics.LEFT);
					for (int i = 1; i <= 3; ++i) {
						g.setClip(width - 14, height - 48 - i * 42, 14, 42);
						g.drawImage(graphMirrored, width - 14 * (5 - i), height - 48 - i * 42, Graphics.TOP | Graphics.LEFT);
					}
					g.setClip(0, 0, width, height);
					g.drawImage(backgroundImage, 18, 16, Graphics.TOP | Graphics.LEFT);

					g.setClip(6, height - 38, 10, 10);
					g.drawImage(graphImage, -227, height - 38 - 42 - 31, Graphics.TOP | Graphics.LEFT);
					g.setClip(129, height - 38, 11, 11);
					g.drawImage(graphImage, -42 * 3, height - 38 - 42 - 31, Graphics.TOP | Graphics.LEFT);

					drawText(g, ":", 35, height - 40);

					int b = 0;
					for (int y = 7; y >= 0; --y) {
						for (int x = 7; x >= 0; --x) {
							b = board[y][x];
							g.setClip(18 + x * 18, 16 + y * 18, 14, 14);
							if (b > 0)
								g.drawImage(graphImage, 18 + x * 18 - 14 * (b - 1) - 42 * (level - 1), 16 + y * 18  - 14 * 3 * 2, 
										Graphics.TOP | Graphics.LEFT);
							else if (b < 0) 
								g.drawImage(graphImage, 18 + x * 18  - 14 * 3 * 3 - 14 * (level - 1), 16 + y * 18 - 14 * 3 * 2, 
										Graphics.TOP | Graphics.LEFT);
						}
					}
					needsRedraw = false;
				}
				if (dirtyBoard) {
					int b;
					// Erases an 18 by 18 area, 2 pixels wider than a piece on each side, around
					// the empty cell.
					g.setClip(18 + cursorX * 18 - 2, 16 + cursorY * 18 - 2, 18, 18);
					g.drawImage(backgroundImage, 18, 16, Graphics.TOP | Graphics.LEFT);

					if (prevCursorX >= 0) {
						b = board[prevCursorY][prevCursorX];
						g.setClip(18 + prevCursorX * 18, 16 + prevCursorY * 18, 14, 14);
						if (b > 0)
							g.drawImage(graphImage, 18 + prevCursorX * 18 - 14 * (b - 1) - 42 * (level - 1), 16 + prevCursorY * 18 - 14 * 3 * 2, 
									Graphics.TOP | Graphics.LEFT);
						else if (b < 0) 
							g.drawImage(graphImage, 18 + prevCursorX * 18 - 42 * 3 - 14 * (level - 1), 16 + prevCursorY * 18 - 42 * 2, 
									Graphics.TOP | Graphics.LEFT);
						// The moved piece is drawn once, and -1 marks it as done.
						prevCursorX = -1;
					}
					// Redraws the triple from the board after its animation, as a cleared or
					// restored piece depending on the sign, then marks the triple as drawn.
					if (firstCol >= 0) {

						// First
						b = board[firstRow][firstCol];
						g.setClip(18 + firstCol * 18, 16 + firstRow * 18, 14, 14);
						if (b > 0)
							g.drawImage(graphImage, 18 + firstCol * 18 - 14 * (b - 1) - 42 * (level - 1), 16 + firstRow * 18 - 14 * 3 * 2, 
									Graphics.TOP | Graphics.LEFT);
						else if (b < 0) 
							g.drawImage(graphImage, 18 + firstCol * 18 - 42 * 3 - 14 * (level - 1), 16 + firstRow * 18 - 42 * 2, 
									Graphics.TOP | Graphics.LEFT);
						// Second
						b = board[secondRow][secondCol];
						g.setClip(18 + secondCol * 18, 16 + secondRow * 18, 14, 14);
						if (b > 0)
							g.drawImage(graphImage, 18 + secondCol * 18 - 14 * (b - 1) - 42 * (level - 1), 16 + secondRow * 18 - 14 * 3 * 2, 
									Graphics.TOP | Graphics.LEFT);
						else if (b < 0) 
							g.drawImage(graphImage, 18 + secondCol * 18 - 42 * 3 - 14 * (level - 1), 16 + secondRow * 18 - 42 * 2, 
									Graphics.TOP | Graphics.LEFT);
						//Third
						b = board[thirdRow][thirdCol];
						g.setClip(18 + thirdCol * 18, 16 + thirdRow * 18, 14, 14);
						if (b > 0)
							g.drawImage(graphImage, 18 + thirdCol * 18 - 14 * (b - 1) - 42 * (level - 1), 16 + thirdRow * 18 - 14 * 3 * 2, 
									Graphics.TOP | Graphics.LEFT);
						else if (b < 0) 
							g.drawImage(graphImage, 18 + thirdCol * 18 - 42 * 3 - 14 * (level - 1), 16 + thirdRow * 18 - 42 * 2, 
									Graphics.TOP | Graphics.LEFT);

						firstCol = -1;
					}
					dirtyBoard = false;
				}
				// Each counter repaints its patch of the status bar from the sheet before drawing
				// its digits; the moves counter shows 3 digits.
				if (dirtyMinutes) {
					g.setClip(15, height - 39, 22, 11);
					g.drawImage(graphImage, -15, height - 39 - 42 - 20, Graphics.TOP | Graphics.LEFT);
					drawNumber(g, minutes, (byte)2, 15, height - 39);
					dirtyMinutes = false;
				}
				if (dirtySeconds) {
					g.setClip(41, height - 39, 22, 11);
					g.drawImage(graphImage, -41, height - 39 - 42 - 20, Graphics.TOP | Graphics.LEFT);
					drawNumber(g, seconds, (byte)2, 41, height - 39);
					dirtySeconds = false;
				}
				if (dirtyMoves) {
					g.setClip(138, height - 39, 33, 11);
					g.drawImage(graphImage, 18, height - 39 - 42 - 20, Graphics.TOP | Graphics.LEFT);
					drawNumber(g, movesLeft, (byte)3, 138, height - 39);
					dirtyMoves = false;
				}
			} break;

			// The pause screen redraws fully once, then blinks the pause label as run toggles
			// promptVisible.
			case 6: {
				if (drawBackdrop) {
					g.setColor(0x000000);
					g.fillRect(0, 0, width, height);

					drawText(g, labelResume, 5, height + 3 - 20);
					drawText(g, labelMenu, 125, height + 3 - 20);
					drawBackdrop = false;
				}
				if (promptVisible) {
					drawText(g, labelPause, -1, 70);
				} else {
					g.fillRect(60, 70, 80, 20);
				}
			} break;

			// The ending screen draws one half of endImage above the scrolling page.
			case 7: {
				if (!dirtyBoard) return;
				dirtyBoard = false;
				if (needsRedraw) {
					drawBackground(g);
					int w = endImage.getWidth();
					int x = (width - w) / 2;
					// endImage holds both page pictures stacked; drawing it h pixels higher shows
					// the lower half for page 2.
					int h = endImage.getHeight() / 2;
					g.setClip(x, 10, w, h);

					if (animStep == 1)
						g.drawImage(endImage, x, 10, Graphics.TOP | Graphics.LEFT);
					else
						g.drawImage(endImage, x, 10 - h, Graphics.TOP | Graphics.LEFT);
					drawText(g, labelOk, 115, height + 3 - 20);
					needsRedraw = false;
				}
				g.setClip(20, 99, width - 40, height - 99 - 16);
				g.setColor(0xedda98);
				g.fillRect(20, 99, width - 40, height - 99 - 16);
				g.setColor(0x000000);
				int y = -scroll + 10 + 5 + 14 * 6 - 16;
				if (animStep == 1) {
					for (int i = 0; i < page1Count; ++i) {
						y += 16;
						if (y < -14) continue;
						if (y > height + 1 - 20) break;
						g.drawString(page1Lines[i], 20, y, Graphics.TOP | Graphics.LEFT);
					}
				} else if (animStep == 2) {
					for (int i = 0; i < page2Count; ++i) {
						y += 16;
						if (y < -14) continue;
						if (y > height + 1 - 20) break;
						g.drawString(page2Lines[i], 20, y, Graphics.TOP | Graphics.LEFT);
					}
				}

				if (prevScroll >= 0)
					prevScroll = -1;
				dirtyBoard = true;
			} break;

			// The score table is rebuilt on every repaint for the current level.
			case 8: {
				drawBackground(g);

				g.setColor(0x2c1501);
				g.fillRect(22, 20, 131, 15);
				g.fillRect(22, 67, 131, 93);
				drawText(g, titleLevel, 50, 22);
				drawNumber(g, level, (byte)1, 110, 22);

				g.setClip(30, 20, 14, 14);
				// The two header icons come from the sheet and shift 14 pixels per level.
				g.drawImage(graphImage, -16 * 6 - 14 * (level - 1), -42 * 1 - 22, Graphics.TOP | Graphics.LEFT);
				g.setClip(130, 20, 14, 14);
				g.drawImage(graphImage, 4 - 14 * (level - 1), -42 * 1 - 22, Graphics.TOP | Graphics.LEFT);

				g.setColor(0x998541);
				g.setClip(0, 0, width, height);

				g.drawRect(21, 19, 132, 16);

				g.drawRect(21, 66, 132, 94);

				g.drawLine(40, 67, 40, 160);
				g.drawLine(120, 67, 120, 160);
				for (int i = 0; i < 4; ++i)
					g.drawLine(22, 85 + 19 * i, 153, 85 + 19 * i);
				g.setColor(0xffffff);
				computeRanks();
				int rank = 0;
				// Only slots holding one of the five ranks are drawn, each on row y = 19 * rank +
				// 51, so rank 1 is at y 70.
				for (int i = 14; i >= 0; --i) {
					rank = 0;

					if (i == rank1) rank = 1;
					else if (i == rank2) rank = 2;
					else if (i == rank3) rank = 3;
					else if (i == rank4) rank = 4;
					else if (i == rank5) rank = 5;
					else continue;

					g.drawString(rank + "", 28, rank * 19 + 85 - 38 + 4, Graphics.TOP | Graphics.LEFT);
					g.drawString(names[i], 43, rank * 19 + 85 - 38 + 4, Graphics.TOP | Graphics.LEFT);
					int t = 0;
					if (level == 1) t = bestTimes1[i];
					else if (level == 2) t = bestTimes2[i];
					else t = bestTimes3[i];
					// Times show as m:ss, so 125 seconds shows 2:05.
					int m = t / 60;
					int s = t % 60;
					if (s >= 10)
						g.drawString(m + ":" + s, 152, rank * 19 + 85 - 38 + 4, Graphics.TOP | Graphics.RIGHT);
					else
						g.drawString(m + ":" + "0" + s, 152, rank * 19 + 85 - 38 + 4, Graphics.TOP | Graphics.RIGHT);
				}

				// The labels follow keyPressed: previous or menu on the left, next or menu on the
				// right.
				if (level > 1)
					drawText(g, labelPrev, 15, height + 3 - 20);
				else
					drawText(g, labelMenu, 15, height + 3 - 20);
				if (level < 3)
					drawText(g, labelOk, 115, height + 3 - 20);
				else
					drawText(g, labelMenu, 115, height + 3 - 20);

				collectGarbage();
			} break;
			// Help, credits and about share one layout: a title bar and text starting at y 30 -
			// scroll, with lines below y 220 left out.
			case 9: {
				if (!dirtyBoard) return;
				dirtyBoard = false;

				if (needsRedraw) {
					drawBackground(g);

					g.setColor(0x998541);
					g.drawRect(21, 8, 132, 16);
					g.setColor(0x2c1501);
					g.fillRect(22, 9, 131, 15);
					drawText(g, menuItem3, -1, 11);

					needsRedraw = false;
				}
				g.setClip(20, 30, width - 40, height - 30);
				g.setColor(0xedda98);
				g.fillRect(20, 30, width - 40, height - 30);
				g.setColor(0x000000);
				int y = -scroll + 30 - 16;
				for (int i = 0; i < helpCount; ++i) {
					y += 16;
					if (y < -14) continue;
					if (y > 220) break;
					g.drawString(helpLines[i], 20, y, Graphics.TOP | Graphics.LEFT);
				}

				if (prevScroll >= 0)
					prevScroll = -1;
				dirtyBoard = true;
			} break;
			case 10: {
				if (needsRedraw) {
					drawBackground(g);
					drawText(g, labelMenu, 15, height + 3 - 20);
					drawText(g, labelPlay, 100, height + 3 - 20);
					needsRedraw = false;
				}
				// The wait hint is drawn while saveRecords runs after the setting changed.
				if (dirtyHeader) 
					drawText(g, hintWait, -1, 110);
				g.setColor(0xedda98);
				g.fillRect(20, 70, width - 40, 12);
				if (musicOn) drawText(g, optionOn, -1, 70);
				else drawText(g, optionOff, -1, 70);
			} break;
			case 11: {
				if (!dirtyBoard) return;
				dirtyBoard = false;

				if (needsRedraw) {
					drawBackground(g);

					g.setColor(0x998541);
					g.drawRect(21, 8, 132, 16);
					g.setColor(0x2c1501);
					g.fillRect(22, 9, 131, 15);

					drawText(g, menuItem2, -1, 11);

					needsRedraw = false;
				}
				g.setClip(20, 30, width - 40, height - 30);
				g.setColor(0xedda98);
				g.fillRect(20, 30, width - 40, height - 30);
				g.setColor(0x000000);
				int y = -scroll + 30 - 16;
				for (int i = 0; i < creditLines.length; ++i) {
					y += 16;
					if (y < -14) continue;
					if (y > 220) break;
					g.drawString(creditLines[i], 20, y, Graphics.TOP | Graphics.LEFT);
				}

				if (prevScroll >= 0)
					prevScroll = -1;
				dirtyBoard = true;
			} break;
			case 12: {
				if (needsRedraw) {
					drawBackground(g);

					g.setColor(0x998541);
					g.drawRect(21, 8, 132, 16);
					g.setColor(0x2c1501);
					g.fillRect(22, 9, 131, 15);
					drawText(g, menuItem4, -1, 11);

					needsRedraw = false;
				}
				g.setClip(20, 30, width - 40, height - 30);
				g.setColor(0xedda98);
				g.fillRect(20, 30, width - 40, height - 30);
				g.setColor(0x000000);
				int y = -scroll + 30 - 16;
				for (int i = 0; i < aboutCount; ++i) {
					y += 16;
					if (y < -14) continue;
					if (y > 220) break;
					g.drawString(aboutLines[i], 20, y, Graphics.TOP | Graphics.LEFT);
				}

				if (prevScroll >= 0)
					prevScroll = -1;
				dirtyBoard = true;
			} break;
			// Loading bar: a 10-pixel bar filled in proportion to progress, so on a 176-pixel
			// screen 50 per cent fills (176 - 40) * 50 / 100 = 68 pixels.
			case 13: {
				if (needsRedraw) {
					g.setColor(0x000000);
					g.fillRect(0, 0, width, height);
					g.setColor(0x999999);
					g.drawRect(18, 138, width - 40 + 4, 14);
					needsRedraw = false;
				}
				g.setColor(0x999999);
				g.fillRect(20, 140, (width - 40) * progress / 100, 10);
			} break;
			// Sets drawBackdrop to false here, the same as the pause screen does.
			case 14: {
				g.setColor(0x000000);
				g.fillRect(0, 0, width, height);
				drawText(g, "SECRET LEVEL!", -1, 70);
				drawText(g, hintAnyKey, -1, 110);
				drawBackdrop = false;
			} break;
			}
		}

		/**
		 * Loops until stopThread, doing on each pass the timed work of the current screen; screens
		 * with nothing to animate just sleep.
		 */
		public final void run() {
			while (running) {
				switch (screen) {
				case 1: {
					// Elapsed time of the current intro phase, since startApp or the reset in
					// phase 4.
					long delta = System.currentTimeMillis() - startTime;
					if (animStep == 0) {
						// The title phase ends on a held key after 3 seconds, or after 15 seconds
						// without one, and moves on to the closing bars.
						if ((delta >= 3000 && lastKey != 0) || delta >= 15000) {
							cursorX = 0;
							cursorY = 0;
							animStep = 5;
							continue;
						} else {
							repaint();
							++frame;
							if (frame >= 3)
								frame = 0;
							try {
								Thread.sleep(100);
							} catch (Exception e) {}
						}
					} else if (animStep == 1) {
						// Phase 1 moves the image down by 4 from y -40 to 72 in 28 steps; phase 2
						// then moves another from x 203 to 95 in 27 steps.
						if (cursorY < 70) {
							cursorY += 4;
							repaint(cursorX - 4, cursorY - 4, 59, 24);	
							serviceRepaints();
						} else {
							++animStep;
							cursorX = 203;
							cursorY = 72;
						}
					} else if (animStep == 2) {
						if (cursorX > 95) {
							cursorX -= 4;
							repaint(cursorX - 4, cursorY - 4, 63, 24);
							serviceRepaints();
						} else {
							++animStep;
							cursorX = 95;
							cursorY = 224;
						}
					} else if (animStep == 3) {
						// Phase 3 moves up from y 224 to 92 in 33 steps, and phase 4 moves right
						// from x -52 to 40 in 23 steps.
						if (cursorY > 92) {
							cursorY -= 4;
							repaint(cursorX - 4, cursorY - 4, 59, 28);
							serviceRepaints();
						} else {
							++animStep;
							cursorX = -52;
							cursorY = 92;
						}
					} else if (animStep == 4) {
						if (cursorX < 39) {
							cursorX += 4;
						} else if ((lastKey != 0 && delta >= 3500 && lastKey != -1) || delta >= 5000) {
							startTime = System.currentTimeMillis();
							lastKey = 0;
							animStep = 0;
							if (soundSupported)
								if (musicOn)
									playMusic(menuPlayer);
							needsRedraw = true;
							continue;
						}
						repaint(cursorX - 4, cursorY - 2, 59, 24);	
						serviceRepaints();
					} else if (animStep == 5) {
						try {
							Thread.sleep(10);
						} catch (Exception e) {}
						if (cursorX < 25) {
							repaint();
							serviceRepaints();
							++cursorX;
							++cursorY;
						} else {
							// The intro images are no longer drawn after this point, so they are
							// released before the menu opens.
							part1Image = null;
							part2Image = null;
							part3Image = null;
							part4Image = null;
							System.gc();
							showMenu(false);
						}
					}
				} break;
				// Advances the menu sprite frame every 200 milliseconds.
				case 2: {
					try {
						Thread.sleep(200);
					} catch (Exception e) {}
					canvas.repaint();
					++frame;
					if (frame >= 3)
						frame = 0;
				} break;
				case 3: {	
					try {
						Thread.sleep(1000);
					} catch (Exception e) {}
				} break;
				case 5: {
					// Once all pieces are cleared the clock stops, so minutes and seconds keep the
					// final time that paint and finishLevel read.
					if (timer <= 0) {
						try {
							Thread.sleep(300);
						} catch (Exception e) {}
						continue;
					}
					// 125 elapsed seconds give 2 minutes 5 seconds; minutes are redrawn only when
					// they change, and nothing is repainted within the same second.
					int s = (int)(System.currentTimeMillis() - startTime) / 1000;
					byte c = seconds;
					seconds = (byte)(s % 60);
					if (seconds != c) {
						dirtySeconds = true;
						c = minutes;
						minutes = (byte)(s / 60);
						if (minutes != c)
							dirtyMinutes = true;
						repaint();
					}
					try {
						Thread.sleep(300);
					} catch (Exception e) {}
					
				} break;
				case 4: 
				case 8:
				case 10: 
				case 14: {
					try {
						Thread.sleep(100);
					} catch (Exception e) {}
				} break;
				// Blinks the pause label, half a second off and half a second on.
				case 6: {
					promptVisible = false;
					repaint();
					serviceRepaints();
					try {
						Thread.sleep(500);
					} catch (Exception e) {}
					promptVisible = true;
					repaint();
					serviceRepaints();
					try {
						Thread.sleep(500);
					} catch (Exception e) {}
				} break;
				case 7:
				case 9:
				case 11:
				case 12: {
					// While up or down is held, the scroll key is handled again every 100
					// milliseconds, giving continuous scrolling until release.
					if (lastKey != 0) {
						if (lastKey == -2 || lastKey == -1 || lastKey == 56 || lastKey == 50) {
							keyPressed(lastKey);
						}
					}
					try {
						Thread.sleep(100);
					} catch (Exception e) {}
				} break;
				case 13: {
					try {
						Thread.sleep(100);
					} catch (Exception e) {}
				} break;
				}
			}
		}
	}
// </editor-fold>

	public final void startApp() {
		// Only the first start leaves the loading bar (13) for the intro. A resume after pauseApp
		// keeps the screen and game that were showing.
		if (screen != 13)
			return;
		// Sets up intro phase 1 with the first image above the top edge, at (40, -40).
		startTime = System.currentTimeMillis();

		canvas.lastKey = 0;
		screen = 1;
		cursorX = 40;
		cursorY = -40;
		animStep = 1;
		frame = 0;
		needsRedraw = true;
		
		canvas.repaint();
		canvas.serviceRepaints();
	}

	public final void pauseApp() {
	}

	/**
	 * Stops the canvas loop; the images and players are left as they are.
	 */
	public final void destroyApp(boolean unconditional) {
		canvas.stopThread();
	}

// <editor-fold defaultstate="collapsed" desc="Tools">
	public Alchemist() {
		// The canvas is created, started and shown first because setProgress repaints it, and
		// every step of the loading then advances the bar.
		String platform;

		instance = this;
		display = Display.getDisplay(this);
		needsRedraw = true;
		screen = 13;
		progress = 0;
		canvas = new GameCanvas();
		canvas.startThread();
		setProgress(0);
		display.setCurrent(canvas);

		// Sound is turned off when characters 5 to 8 of the platform name equal a fixed string,
		// and also when the property is missing or shorter than 9 characters.
		if ((platform = System.getProperty("microedition.platform")) != null && platform.length() >= 9) {
			soundSupported = ((platform.substring(5, 9)).compareTo("7650") != 0);
		} else {
			soundSupported = false;
		}

		setProgress(5);

		// Collection is requested between the large allocations throughout loading.
		collectGarbage();

		if (soundSupported) {
			try {
				menuPlayer = Manager.createPlayer(
						instance.getClass().getResourceAsStream("/alch_menu.mid"), "audio/midi");
				menuPlayer.realize();
				setProgress(10);
				congratPlayer = Manager.createPlayer(
						instance.getClass().getResourceAsStream("/alch_congrat.mid"), "audio/midi");
				congratPlayer.realize();
				setProgress(15);
				levelCompPlayer = Manager.createPlayer(
						instance.getClass().getResourceAsStream("/alch_levelcomp.mid"), "audio/midi");
				levelCompPlayer.realize();
				setProgress(20);
				prevPlayer = Manager.createPlayer(
						instance.getClass().getResourceAsStream("/alch_prevrash.mid"), "audio/midi");
				prevPlayer.realize();
				setProgress(25);
				setProgress(30);
			} catch (IOException e) {
				soundSupported = false;
			} catch (MediaException e) {
				soundSupported = false;
			}
		}
		collectGarbage();

		// An exception stops the loading of the remaining images, which then stay null.
		try {
			graphImage = Image.createImage("/graph_1.png");
			collectGarbage();
			setProgress(35);
			
			loadImage = Image.createImage("/load.png");
			collectGarbage();
			setProgress(40);
			
			endImage = Image.createImage("/end.png");
			collectGarbage();
			setProgress(45);

			selectPicture = Image.createImage("/select_picture_2.png");
			collectGarbage();
			setProgress(50);

			backgroundImage = Image.createImage("/background_2.png");
			collectGarbage();
			setProgress(55);

			flankImage = Image.createImage("/flank.png");
			collectGarbage();
			setProgress(60);

			fontImage = Image.createImage("/font.png");
			collectGarbage();
			setProgress(65);

			part1Image = Image.createImage("/part_1.png");
			collectGarbage();
			setProgress(70);

			part2Image = Image.createImage("/part_2.png");
			collectGarbage();
			setProgress(75);

			part3Image = Image.createImage("/part_3.png");
			collectGarbage();
			setProgress(80);

			part4Image = Image.createImage("/part_4.png");
			collectGarbage();
			setProgress(85);

			collectGarbage();
			Graphics g;

			// mirror images are built one pixel column at a time
			flankMirrored = Image.createImage(flankImage.getWidth(), flankImage.getHeight());
			g = flankMirrored.getGraphics();
			for (int i = flankImage.getWidth() - 1; i >= 0; --i) {
				g.setClip(i, 0, 1, flankImage.getHeight());
				g.drawImage(flankImage, (2 * i + 1 - flankImage.getWidth()), 0, 
						Graphics.TOP | Graphics.LEFT);
			}
			collectGarbage();
			// Mirrors the 56 by 42 region at x 176 to 231, y 42 of the sheet, so column i shows
			// source column 231 - i, over a black fill.
			graphMirrored = Image.createImage(56, 42);
			g = graphMirrored.getGraphics();
			g.setColor(0);
			g.fillRect(0, 0, 56, 42);
			for (int i = 55; i >= 0; --i) {
				g.setClip(i, 0, 1, 42);
				g.drawImage(graphImage, (2 * i + 1 - 56 - 176), -42, 
						Graphics.TOP | Graphics.LEFT);
			}
			collectGarbage();
			setProgress(90);
		} catch (Exception e) {}

		random = new Random();

		// The table has 15 slots; the three time arrays run parallel to names.
		names = new String[16];
		bestTimes1 = new int[15];
		bestTimes2 = new int[15];
		bestTimes3 = new int[15];

		collectGarbage();

		try {
			// Creates the store when it does not exist.
			recordStore = RecordStore.openRecordStore("alchemist_store", true);
		} catch (RecordStoreException e) {}

		collectGarbage();

		// The text resource is read in a fixed order: 7 menu items, 8 labels, 2 option words, 14
		// messages, one skipped line, then the help, about and two ending blocks.
		InputStream is = instance.getClass().getResourceAsStream("/strings.txt");
		InputStreamReader isr = new InputStreamReader(is);
		String[] block = new String[500];

		collectGarbage();

		menuItem0 = readLine(isr);
		menuItem1 = readLine(isr);
		menuItem2 = readLine(isr);
		menuItem3 = readLine(isr);
		menuItem4 = readLine(isr);
		menuItem5 = readLine(isr);
		menuItem6 = readLine(isr);

		labelPause = readLine(isr);
		labelMenu = readLine(isr);
		titleLevel = readLine(isr);
		titleComplete = readLine(isr);
		labelResume = readLine(isr);
		titleEditor = readLine(isr);
		labelOk = readLine(isr);
		labelPrev = readLine(isr);

		optionOn = readLine(isr);
		optionOff = readLine(isr);

		collectGarbage();

		labelPlay = readLine(isr);
		hintAnyKey = readLine(isr);
		hintWait = readLine(isr);
		firstPlaceLine1 = readLine(isr);
		firstPlaceLine2 = readLine(isr);
		firstPlaceLine3 = readLine(isr);
		secondPlaceLine1 = readLine(isr);
		secondPlaceLine2 = readLine(isr);
		resultHeading = readLine(isr);
		thirdPlaceLine = readLine(isr);
		fourthPlaceLine = readLine(isr);
		fifthPlaceLine = readLine(isr);
		secretBestLine1 = readLine(isr);
		secretBestLine2 = readLine(isr);
		collectGarbage();

		readLine(isr);

		collectGarbage();

		// Each block is copied out of the shared 500-line buffer into an array of its exact size.
		helpCount = readBlock(isr, block);
		helpLines = new String[helpCount];
		for (int i = helpCount - 1; i >= 0; --i)
			helpLines[i] = block[i];

		setProgress(93);

		collectGarbage();

		aboutCount = readBlock(isr, block);
		aboutLines = new String[aboutCount];
		for (int i = aboutCount - 1; i >= 0; --i)
			aboutLines[i] = block[i];

		collectGarbage();

		page1Count = readBlock(isr, block);
		page1Lines = new String[page1Count];
		for (int i = page1Count - 1; i >= 0; --i)
			page1Lines[i] = block[i];

		collectGarbage();

		page2Count = readBlock(isr, block);
		page2Lines = new String[page2Count];
		for (int i = page2Count - 1; i >= 0; --i)
			page2Lines[i] = block[i];
		try {
			isr.close();
		} catch (IOException e) {}

		setProgress(95);

		collectGarbage();

		// Music defaults to on; loadRecords replaces this with the saved setting when a store with
		// records exists.
		nameBuf = new StringBuffer(10);
		musicOn = true;
		board = new int[8][8];

		setProgress(100);

		collectGarbage();

		loadRecords();

		menuSel = 0;

		collectGarbage();
	}

	/**
	 * Stops the canvas thread through destroyApp before telling the platform the MIDlet has ended.
	 */
	public final static void exitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	public final static void collectGarbage() {
		System.gc();
	}

	/**
	 * Repaints at once, so the loading bar moves while the constructor is still running.
	 */
	public final static void setProgress(int p) {
		progress = p;
		canvas.repaint();
		canvas.serviceRepaints();
	}

	/**
	 * A negative value has its sign dropped before the remainder is taken: -17 with n 8 gives 1.
	 */
	public final static int randomInt(int n) {
		if (n <= 0) return 0;
		int r = random.nextInt();
		if (r < 0) r = -r;
		return (r % n);
	}

	/**
	 * Prefetches only when needed, sets the loop count (-1 loops forever), rewinds to the start
	 * and plays.
	 */
	public final static void playMusic(Player activePlayer) {
		if (soundSupported && musicOn) {
			try {
				if (activePlayer.getState() != Player.PREFETCHED) {
					activePlayer.prefetch();
				}
				if (activePlayer == menuPlayer || activePlayer == congratPlayer) {
					activePlayer.setLoopCount(-1);
				} else {
					activePlayer.setLoopCount(1);
				}
				activePlayer.setMediaTime(0L);
				activePlayer.start();
			} catch (Exception e) {}
		}
	}

	/**
	 * Stops the player only while it is started.
	 */
	public final static void stopMusic(Player activePlayer) {
		if (soundSupported) {
			try {
				if (activePlayer.getState() == Player.STARTED) {
					activePlayer.stop();
				}
			} catch (Exception e) {
			}
		}
	}
// </editor-fold>
	
// <editor-fold defaultstate="collapsed" desc="Operate">

	public final static void showMenu(boolean abandon) {
		// Shows the menu with a full redraw and starts the menu tune when it is not already
		// playing; playMusic does nothing while music is off.
		busy = true;
		frame = 0;
		collectGarbage();
		needsRedraw = true;
		dirtyMenu = true;
		screen = 2;
		canvas.repaint();
		canvas.serviceRepaints();
		if (soundSupported)
			if (menuPlayer.getState() != Player.STARTED)
				playMusic(menuPlayer);
		busy = false;
	}

	/**
	 * With false the menu tune keeps playing; only collection happens.
	 */
	public final static void stopMenuMusic(boolean stop) {
		if (stop) {
			stopMusic(menuPlayer);
		}
		collectGarbage();
	}

	/**
	 * Resets the grid highlight and fills the field with the last submitted name.
	 */
	public final static void startNameEntry() {
		busy = true;
		needsRedraw = true;
		dirtyName = true;
		prevCursorX = -1;
		prevCursorY = -1;
		cursorX = 0;
		cursorY = 0;
		if (nameBuf.length() > 0)
			nameBuf.delete(0, nameBuf.length());
		nameBuf.append(playerName);
		canvas.repaint();
		busy = false;
	}

	public final static void submitName() {
		// The name HELIUM opens the secret-level notice instead of the level select.
		playerName = nameBuf.toString();
		if (playerName.compareTo("HELIUM") == 0) {
			screen = 14;
			canvas.repaint();
			canvas.serviceRepaints();
			return;
		}
		showLevelSelect();
	}

	public final static void showLevelSelect() {
		// Unlocking comes from slots holding the same name: a level 1 time unlocks level 2, and a
		// level 2 or level 3 time unlocks level 3.
		needsRedraw = true;
		dirtyBoard = true;
		unlockedLevels = 1;
		level = 1;
		for (int i = 0; i < 15; ++i) {
			if (names[i].compareTo(nameBuf.toString()) == 0) {
				if (bestTimes1[i] > 0 && unlockedLevels == 1)
					unlockedLevels = 2;
				if (bestTimes2[i] > 0 || bestTimes3[i] > 0)
					unlockedLevels = 3;
			}
		}
		screen = 4;
		canvas.repaint();
		canvas.serviceRepaints();
	}

	/**
	 * screen is 0 while the board is built, so no branch runs in the meantime.
	 */
	public final static void beginLevel() {
		screen = 0;
		startLevel(level);
	}

	public final static void startLevel(int lev) {
		// Prefetching here lets the first playMusic call on this player skip that step.
		busy = true;

		if (soundSupported)
			if (musicOn) {
				try {
					prevPlayer.prefetch();
				} catch (MediaException e) {}
			}
		
		firstCol = -1;
		prevCursorX = -1;

		level = lev;
		// Moves per level: 10, 8, 6, and 4 for the secret level.
		if (level == 1) {
			movesPerLevel = 10;
		} else if (level == 2) {
			movesPerLevel = 8;
		} else if (level == 3) {
			movesPerLevel = 6;
		} else {
			movesPerLevel = 4;
		}
		score = 0;
		movesLeft = movesPerLevel;
		// fillBoard places 63 pieces, so timer starts at 63.
		timer = 63;

		fillBoard();

		needsRedraw = true;
		dirtyMinutes = true;
		dirtySeconds = true;
		dirtyMoves = true;
		dirtyHeader = true;
		dirtyBoard = true;
        animStep = 0;
        
        collectGarbage();
		// The clock starts only after the board is built, and screen is set to 5 last.
		startTime = System.currentTimeMillis();
		minutes = 0;
		seconds = 0;

		screen = 5; 
		
		busy = false;
	}

	/**
	 * Makes keyPressed drop keys while collection runs.
	 */
	public final static void collectGarbageBusy() {
		busy = true;
		collectGarbage();
		busy = false;
	}

	public final static void showPrompt() {
		// Records when the pause began, so resumeTimer can take the pause out of the clock.
		busy = true;
		drawBackdrop = true;
		promptVisible = false;
		screen = 6;
		canvas.repaint();

		pausedAt = System.currentTimeMillis();
		busy = false;
	}

	public final static void resumeTimer() {
		busy = true;
		screen = 5;
		needsRedraw = true;
		dirtyMinutes = true;
		dirtySeconds = true;
		dirtyMoves = true;
		dirtyHeader = true;
		dirtyBoard = true;
		// Shifts the start by the pause length: a 7000 ms pause moves startTime 7000 ms later, so
		// the clock continues where it stopped.
		startTime += System.currentTimeMillis() - pausedAt;
		canvas.repaint();
		busy = false;
	}

	/**
	 * Help, credits and about open scrolled to the top, with itemCount set to their own line
	 * count.
	 */
	public final static void showCredits() {
		busy = true;
		screen = 11;
		scroll = 0;
		itemCount = creditLines.length;
		prevScroll = -1;
		needsRedraw = true;
		dirtyBoard = true;
		busy = false;
		canvas.repaint();
		canvas.serviceRepaints();
	}

	public final static void showHelp() {
		busy = true;
		screen = 9;
		scroll = 0;
		itemCount = helpCount;
		prevScroll = -1;
		needsRedraw = true;
		dirtyBoard = true;
		canvas.repaint();
		canvas.serviceRepaints();
		busy = false;
	}

	public final static void showAbout() {
		busy = true;
		screen = 12;
		scroll = 0;
		itemCount = aboutCount;
		prevScroll = -1;
		needsRedraw = true;
		dirtyBoard = true;
		canvas.repaint();
		canvas.serviceRepaints();
		busy = false;
	}

	public final static void showEnding() {
		// The ending starts on page 1 and plays the congratulation tune, which loops until the
		// ending is closed.
		busy = true;
		if (soundSupported) {
			if (musicOn) {
				playMusic(congratPlayer);
			}
		}
		screen = 7;
		animStep = 1;
		scroll = 0;
		itemCount = page1Count;
		prevScroll = -1;
		needsRedraw = true;
		dirtyBoard = true;
		canvas.repaint();
		canvas.serviceRepaints();
		busy = false;
	}

	public final static void showScores() {
		// The score table always opens on level 1.
		busy = true;
		screen = 8;
		level = 1;
		canvas.repaint();
		canvas.serviceRepaints();
		busy = false;
	}

	public final static void returnToMenu() {
		busy = true;
		collectGarbage();
		showMenu(false);
		busy = false;
	}

	/**
	 * Reads one line: '\r' ends it and '\n' is dropped, so CR LF endings give clean lines. The end
	 * of the stream returns what was read and sets needsRedraw as an end flag.
	 */
	public final static String readLine(Reader r) {
		String line = "";
		int c;
		while (true) {
			try {
				c = r.read();
				if (c == -1) {
					needsRedraw = true;
					return line;
				} else if (c == '\r') {
					return line;
				} else {
					if (c != '\n')
						line = line + (char)c;
				}
			} catch (IOException e) {}
		}
	}

	/**
	 * Reads lines until one has exactly one character or the stream ends, and returns that line's
	 * index, which is also the count of lines before it: "A", "B", "-" gives 2, with the lines in
	 * block[0] and block[1].
	 */
	public final static int readBlock(Reader r, String[] block) {
		int i = -1;
		needsRedraw = false;
		while (!needsRedraw) {
			block[++i] = readLine(r);
			if (block[i].length() == 1) {
				break;
			}
		}
		return i;
	}

	/**
	 * Reports whether the given row or column holds a run of exactly three equal positive values,
	 * by the same rule clearMatches uses. A run of four is not one: 1,1,1,2 matches and 1,1,1,1
	 * does not.
	 */
	public final static boolean hasLineOfThree(int row, int col) {
		for (int i = 1; i <= 6; ++i) {
			if (board[row][i] == board[row][i - 1] && board[row][i] == board[row][i + 1] && board[row][i] > 0) {
				if (i == 1) {
					if (board[row][2] != board[row][3])
						return true;
				} else if (i == 6) {
					if (board[row][4] != board[row][5])
						return true;
				} else if (board[row][i - 1] != board[row][i - 2]
				                                         &&	board[row][i + 1] != board[row][i + 2]) {
					return true;
				}
			}
		}
		for (int i = 1; i <= 6; ++i) {
			if (board[i][col] == board[i - 1][col] && board[i][col] == board[i + 1][col] && board[i][col] > 0) {
				if (i == 1) {
					if (board[2][col] != board[3][col])
						return true;
				} else if (i == 6) {
					if (board[4][col] != board[5][col])
						return true;
				} else if (board[i - 1][col] != board[i - 2][col]
				                                             && board[i + 1][col] != board[i + 2][col]) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Places the empty cell at random and fills the other 63 cells with kinds 1, 2, 3 in turn from
	 * the bottom-right corner, 21 of each, then shuffles.
	 */
	public final static void fillBoard() {
		int t = 1;
		cursorX = randomInt(8);
		cursorY = randomInt(8);
		board[cursorY][cursorX] = 0;
		for (int y = 7; y >= 0; --y) {
			for (int x = 7; x >= 0; --x) {
				if (y == cursorY && x == cursorX) continue;
				board[y][x] = t;
				if (++t > 3)
					t = 1;
			}
		}
		// 51 successful swaps that create no line of three
		for (int i = 50; i >= 0; --i) {
			int y1 = randomInt(8);
			int x1 = randomInt(8);
			int y2 = randomInt(8);
			int x2 = randomInt(8);
			// Swaps touching the empty cell's row or column are skipped and retried.
			if (x1 == cursorX || x2 == cursorX || y1 == cursorY || y2 == cursorY) {
				++i;
				continue;
			}
			int temp = board[y1][x1];
			board[y1][x1] = board[y2][x2];
			board[y2][x2] = temp;
			// A swap that makes a run of three in either affected row or column is undone and
			// retried.
			if (hasLineOfThree(y1, x1) || hasLineOfThree(y2, x2)) {
				board[y2][x2] = board[y1][x1];
				board[y1][x1] = temp;
				++i;
			}
		}
		dirtyHint = false;
	}

	/**
	 * Plays the triple animation in 8 steps of about 60 milliseconds, counting animStep down to 1
	 * for paint. The sound starts on the second step, and the triple is then redrawn from the
	 * board.
	 */
	public final static void animateTriple() {
		busy = true;
		dirtyMoves = true;
		long start = System.currentTimeMillis();
		dirtyBoard = false;
		animStep = 8;
		while (animStep > 0) {
			if (animStep == 7)
				if (soundSupported)
					if (musicOn)
						playMusic(prevPlayer);
			canvas.repaint();
			canvas.serviceRepaints();
			long dur = System.currentTimeMillis() - start;
			// Sleeps only for the rest of the 60 milliseconds after the repaint.
			if (dur >= 0 && dur < 60)
				try {
					Thread.sleep(60 - dur);
				} catch (Exception e) {}
			start = System.currentTimeMillis();
			--animStep;
		}
		dirtyHeader = true;
		dirtyBoard = true;
		canvas.repaint();
		canvas.serviceRepaints();

		if (soundSupported)
			stopMusic(prevPlayer);
		busy = false;
	}

	/**
	 * Shakes the rows from top to bottom: 7 frames of 50 milliseconds per row, then animStep -1
	 * makes paint erase that row. After the last row paint shows the result.
	 */
	public final static void shakeBoard() {
		busy = true;
		dirtyBoard = false;

		if (soundSupported)
			if (musicOn)
				playMusic(prevPlayer);
		
		for (int i = 0; i <= 7; ++i) {
			firstRow = i;
			animStep = 7;
			while (animStep > 0) {
				long start = System.currentTimeMillis();
				canvas.repaint();
				canvas.serviceRepaints();
				long dur = System.currentTimeMillis() - start;
				if (dur >= 0 && dur < 50)
					try {
						Thread.sleep(50 - dur);
					} catch (Exception e) {}
				--animStep;
			}
			animStep = -1;
			canvas.repaint();
			canvas.serviceRepaints();
		}
		dirtyHeader = true;
		dirtyBoard = true;
		canvas.repaint();
		canvas.serviceRepaints();

		if (soundSupported)
			stopMusic(prevPlayer);

		busy = false;
	}

	/**
	 * Scans all rows and then all columns for runs of exactly three positive values. Each run is
	 * negated, which marks it cleared and keeps it out of later checks, recorded for paint and
	 * animated at once. Each run lowers timer by 3 and adds 10 to score. While timer is below 60
	 * it also adds movesPerLevel moves.
	 */
	public final static void clearMatches() {
		boolean exactlyThree = false;

		for (int y = 7; y >= 0; --y) {
			for (int x = 1; x <= 6; ++x) {
				if (board[y][x] == board[y][x - 1] && board[y][x] == board[y][x + 1] && board[y][x] > 0) {
					exactlyThree = false;
					if (x == 1) {
						if (board[y][2] != board[y][3])
							exactlyThree = true;
					} else if (x == 6) {
						if (board[y][4] != board[y][5])
							exactlyThree = true;
					} else if (board[y][x - 1] != board[y][x - 2]
					                                         &&	board[y][x + 1] != board[y][x + 2]) {
						exactlyThree = true;
					}
					if (exactlyThree) {
						board[y][x - 1] = board[y][x - 1] * -1;
						board[y][x] = board[y][x] * -1;
						board[y][x + 1] = board[y][x + 1] * -1;
						firstCol = x - 1;
						secondCol = x;
						thirdCol = x + 1;
						firstRow = y;
						secondRow = y;
						thirdRow = y;
						if (timer < 60)
							movesLeft += movesPerLevel;
						timer -= 3;
						score += 10;
						animateTriple();
					}
				}
			}
		}
		for (int x = 7; x >= 0; --x) {
			for (int y = 1; y <= 6; ++y) {
				if (board[y][x] == board[y - 1][x] && board[y][x] == board[y + 1][x] && board[y][x] > 0) {
					exactlyThree = false;
					if (y == 1) {
						if (board[2][x] != board[3][x])
							exactlyThree = true;
					} else if (y == 6) {
						if (board[4][x] != board[5][x])
							exactlyThree = true;
					} else if (board[y - 1][x] != board[y - 2][x]
					                                            && board[y + 1][x] != board[y + 2][x]) {
						exactlyThree = true;
					}
					if (exactlyThree) {
						board[y - 1][x] = board[y - 1][x] * -1;
						board[y][x] = board[y][x] * -1;
						board[y + 1][x] = board[y + 1][x] * -1;
						firstRow = y - 1;
						secondRow = y;
						thirdRow = y + 1;
						firstCol = x;
						secondCol = x;
						thirdCol = x;
						if (timer < 60)
							movesLeft += movesPerLevel;
						timer -= 3;
						score += 10;
						animateTriple();
					}
				}
			}
		}
	}

	/**
	 * Brings back one cleared triple: three cleared cells get the positive kind, and the cleared
	 * kinds found at three other cleared cells are moved around among those cells, so the count of
	 * cleared pieces of every kind is kept.
	 */
	public final static void refillBoard() {
		int kind = 0;
		int spareKind1 = 0;
		int spareKind2 = 0;
		int spareKind3 = 0;
		int cell = randomInt(8 * 8);
		firstCol = -1;
		secondCol = -1;
		thirdCol = -1;
		firstRow = 0;
		secondRow = 0;
		thirdRow = 0;
		int spareCol1 = 0; int spareRow1 = 0;
		int spareCol2 = 0; int spareRow2 = 0;
		int spareCol3 = 0; int spareRow3 = 0;
		int minSep = 2;
		int t;

		// one removed triple of a kind is restored, three other removed cells are picked to swap with
		for (int i = 8 * 8; i > 0; --i) {
			// cell steps by 5 modulo 64. Since 5 and 64 share no factor, the 64 steps visit every
			// cell exactly once from the random start, e.g. 62, 3, 8, 13.
			int x = cell % 8;
			int y =	cell / 8;
			int target = board[y][x];
			// The first removed cell fixes the kind, and two more of that kind complete the
			// triple to restore. The next removed cells of any kind become the three spares. The
			// walk stops once the third spare is found with the triple complete.
			if (target < 0) {
				if (firstCol < 0) {
					kind = target;
					firstCol = x;
					firstRow = y;
				} else if (secondCol < 0 && target == kind) {
					secondCol = x;
					secondRow = y;
				} else if (thirdCol < 0 && target == kind) {
					thirdCol = x;
					thirdRow = y;
				} else if (spareKind1 == 0) {
					spareKind1 = target;
					spareCol1 = x;
					spareRow1 = y;
				} else if (spareKind2 == 0) {
					spareKind2 = target;
					spareCol2 = x;
					spareRow2 = y;
				} else if (spareKind3 == 0) {
					spareKind3 = target;
					spareCol3 = x;
					spareRow3 = y;
					if (thirdCol >= 0)
						break;
				}
			}
			cell += 5;
			if (cell > (8 * 8) - 1) {
				cell -= 8 * 8;
			}
		}
		// The second restored piece goes to the first spare's cell, and the spare's kind moves to
		// the cell the second was found at.
		t = secondCol; secondCol = spareCol1; spareCol1 = t;
		t = secondRow; secondRow = spareRow1; spareRow1 = t;
		int sharedCol = -1, sharedRow = -1;
		// A second piece in the same column or row as the first, at most 2 cells away, calls for a
		// third piece at a spare whose row or column lies more than 2 away; the order tried is
		// spare 3, then 1, then 2.
		if ((firstCol == secondCol) && (Math.abs(firstRow - secondRow) <= minSep))
			sharedCol = firstCol;
		else if ((firstRow == secondRow) && (Math.abs(firstCol - secondCol) <= minSep))
			sharedRow = firstRow;
		
		if (sharedCol >= 0) {
			if (Math.abs(firstRow - spareRow3) > minSep) {
				t = thirdCol; thirdCol = spareCol3; spareCol3 = t;
				t = thirdRow; thirdRow = spareRow3; spareRow3 = t;
			} else if (Math.abs(firstRow - spareRow1) > minSep) {
				t = thirdCol; thirdCol = spareCol1; spareCol1 = t;
				t = thirdRow; thirdRow = spareRow1; spareRow1 = t;
			} else if (Math.abs(firstRow - spareRow2) > minSep) {
				t = thirdCol; thirdCol = spareCol2; spareCol2 = t;
				t = thirdRow; thirdRow = spareRow2; spareRow2 = t;
			}
		} else if (sharedRow >= 0) {
			if (Math.abs(firstCol - spareCol3) > minSep) {
				t = thirdCol; thirdCol = spareCol3; spareCol3 = t;
				t = thirdRow; thirdRow = spareRow3; spareRow3 = t;
			} else if (Math.abs(firstCol - spareCol1) > minSep) {
				t = thirdCol; thirdCol = spareCol1; spareCol1 = t;
				t = thirdRow; thirdRow = spareRow1; spareRow1 = t;
			} else if (Math.abs(firstCol - spareCol2) > minSep) {
				t = thirdCol; thirdCol = spareCol2; spareCol2 = t;
				t = thirdRow; thirdRow = spareRow2; spareRow2 = t;
			}
		} else {
			// Otherwise the third piece takes spare 3's cell.
			t = thirdCol; thirdCol = spareCol3; spareCol3 = t;
			t = thirdRow; thirdRow = spareRow3; spareRow3 = t;
		}

		
		// kind is negative, so -kind puts the positive piece back; the spare cells keep negative,
		// cleared values.
		board[firstRow][firstCol] = -kind;
		board[secondRow][secondCol] = -kind;
		board[thirdRow][thirdCol] = -kind;

		board[spareRow1][spareCol1] = spareKind1;
		board[spareRow2][spareCol2] = spareKind2;
		board[spareRow3][spareCol3] = spareKind3;
		timer += 3;
		animateTriple();
	}

	/**
	 * Ends a level: timer -1 runs the shake animation, which also shows the rank, then the time is
	 * stored in the table. The secret level only saves records.
	 */
	public final static void finishLevel() {
		timer = -1;
		shakeBoard();
		if (soundSupported)
			if (musicOn)
				playMusic(levelCompPlayer);
		if (level > 3) {
			saveRecords();
			dirtyHint = true;
			canvas.repaint();
			canvas.serviceRepaints();		
			return;
		}

		// The final clock in seconds; run stopped updating it once timer reached 0.
		int result = minutes * 60 + seconds;
		int candidate = -1;
		int slot = -1;
		int freeSlot = -1;
		for (int i = 0; i < 15; ++i) {
			int time = 0;
			if (level == 1) time = bestTimes1[i];
			else if (level == 2) time = bestTimes2[i];
			else time = bestTimes3[i];
			// Each level owns a block of 5 slots, 5(level-1) to 5level-1, and candidate is the
			// slowest time in it: on level 1 with times 100, 90, 120, 80, 110, slot 2 holds 120.
			if (time > candidate && i >= level * 5 - 5 && i < level * 5) {
				candidate = time;
				slot = i;
			}
			// The first slot with no time for this level that is unnamed or already holds this
			// name is taken in preference.
			if (time <= 0 && freeSlot < 0) {
				if (names[i].length() == 0 || names[i].compareTo(nameBuf.toString()) == 0)
					freeSlot = i;
			}
		}
		// A time no better than the slowest in the block replaces nothing.
		if (result >= candidate && candidate > 0) {
			slot = -1;
		}
		if (freeSlot >= 0) {
			slot = freeSlot;
		}
		if (slot >= 0) {
			// A slot taken from another player drops that player's times for the other levels too.
			if (names[slot].compareTo(nameBuf.toString()) != 0) {
				bestTimes1[slot] = -1;
				bestTimes2[slot] = -1;
				bestTimes3[slot] = -1;
			}
			names[slot] = nameBuf.toString();
			if (level == 1)
				bestTimes1[slot] = result;
			else if (level == 2)
				bestTimes2[slot] = result;
			else
				bestTimes3[slot] = result;
			saveRecords();
		}
		dirtyHint = true;
		canvas.repaint();
		canvas.serviceRepaints();
	}

	/**
	 * Moves on after a finished level: past level 3 comes the ending, past the secret level the
	 * menu, and otherwise a fresh board with 2 fewer moves.
	 */
	public final static void advanceLevel() {
		busy = true;
		++level;

		if (soundSupported)
			stopMusic(levelCompPlayer);
		
		if (level == 4) {
			showEnding();
		} else if (level > 4) {
			collectGarbageBusy();
			showMenu(true);
		} else {
			fillBoard();
			minutes = 0;
			seconds = 0;
			movesPerLevel -= 2; 
			movesLeft = movesPerLevel;
			timer = 63;
			startTime = System.currentTimeMillis();
			needsRedraw = true;
			dirtyMinutes = true;
			dirtySeconds = true;
			dirtyMoves = true;
			dirtyHeader = true;
			dirtyBoard = true;
			animStep = 0;
			canvas.repaint();
			canvas.serviceRepaints();

			if (soundSupported)
				if (musicOn) {
					try {
						prevPlayer.prefetch();
					} catch (MediaException e) {}
				}

			collectGarbage();

			busy = false;
		}
	}

	/**
	 * Five passes each pick the smallest positive time not already ranked; ties go to the lower
	 * slot. 86,400,000 is an upper bound above any stored time. With times 50, -1, 40 in slots 0
	 * to 2, rank1 is 2, rank2 is 0 and the rest stay -1.
	 */
	public final static void computeRanks() {
		int bestTime = 24 * 60 * 60 * 1000;
		rank1 = -1;
		for (int i = 0; i < 15; ++i) {
			int time = 0;
			if (level == 1) time = bestTimes1[i];
			else if (level == 2) time = bestTimes2[i];
			else time = bestTimes3[i];
			if (time > 0 && time < bestTime) {
				rank1 = i;
				bestTime = time;
			}
		}
		rank2 = -1;
		bestTime = 24 * 60 * 60 * 1000;
		for (int i = 0; i < 15; ++i) {
			int time = 0;
			if (level == 1) time = bestTimes1[i];
			else if (level == 2) time = bestTimes2[i];
			else time = bestTimes3[i];
			if (time > 0 && time < bestTime && i != rank1) {
				rank2 = i;
				bestTime = time;
			}
		}
		rank3 = -1;
		bestTime = 24 * 60 * 60 * 1000;
		for (int i = 0; i < 15; ++i) {
			int time = 0;
			if (level == 1) time = bestTimes1[i];
			else if (level == 2) time = bestTimes2[i];
			else time = bestTimes3[i];
			if (time > 0 && time < bestTime && i != rank1
					&& i != rank2) {
				rank3 = i;
				bestTime = time;
			}
		}
		rank4 = -1;
		bestTime = 24 * 60 * 60 * 1000;
		for (int i = 0; i < 15; ++i) {
			int time = 0;
			if (level == 1) time = bestTimes1[i];
			else if (level == 2) time = bestTimes2[i];
			else time = bestTimes3[i];
			if (time > 0 && time < bestTime && i != rank1
					&& i != rank2
					&& i != rank3) {
				rank4 = i;
				bestTime = time;
			}
		}
		rank5 = -1;
		bestTime = 24 * 60 * 60 * 1000;
		for (int i = 0; i < 15; ++i) {
			int time = 0;
			if (level == 1) time = bestTimes1[i];
			else if (level == 2) time = bestTimes2[i];
			else time = bestTimes3[i];
			if (time > 0 && time < bestTime && i != rank1
					&& i != rank2
					&& i != rank3
					&& i != rank4) {
				rank5 = i;
				bestTime = time;
			}
		}
	}

	/**
	 * Big-endian, the inverse of writeInt: bytes 0, 0, 1, 44 give 300, and -1 (four 0xff bytes)
	 * comes back as -1, which keeps empty slots empty across a save. Values above the 86400 cap
	 * come back as -1.
	 */
	public final static int readInt(byte[] data, int index) {
		int num = (((data[index++] << 24) & 0xff000000) 
				+ ((data[index++] << 16) & 0xff0000)
				+ ((data[index++] << 8) & 0xff00)
				+ ((data[index]) & 0xff));
		if (num > 24 * 60 * 60) num = -1;
		return num;
	}

	/**
	 * Writes num big-endian and returns 4, which callers add to their offset.
	 */
	public final static byte writeInt(int num, byte[] data, int index) {
		data[index++] = (byte)((num >> 24) & 0xff);
		data[index++] = (byte)((num >> 16) & 0xff);
		data[index++] = (byte)((num >> 8) & 0xff);
		data[index] = (byte)((num) & 0xff);
		return 4;
	}

	/**
	 * Stores the low byte of each character and pads with zeros to 10 bytes; loadRecords drops the
	 * zero bytes when reading back.
	 */
	public final static byte writeName(String n, byte[] data, int index) {
		byte namelen = (byte)n.length();
		for (int i = 0; i < 10; ++i) {
			if (i < namelen) {
				data[index++] = (byte)n.charAt(i);
			} else {
				data[index++] = 0;
			}
		}
		return 10;
	}

	/**
	 * Records 1 to 15 each hold a 10-byte name and the three level times; record 16 holds the last
	 * player name, the music flag and the secret-level best. Defaults are set first, so a missing
	 * record or store leaves them.
	 */
	public final static void loadRecords() {
		for (int i = 14; i >= 0; --i) {
			names[i] = "";
			bestTimes1[i] = -1;
			bestTimes2[i] = -1;
			bestTimes3[i] = -1;
		}
		playerName = "";
		secretBest = -1;
		// A store that could not be opened keeps the defaults too.
		if (recordStore == null)
			return;
		try {
			if (recordStore.getNumRecords() == 0) return;
		} catch (RecordStoreException e) {}
		
		char c;
		for (int i = 0; i <= 15; ++i) {
			try {
				byte[] data = recordStore.getRecord(i + 1);
				int index = 0;
				if (i < 15) {
					for (int j = 0; j < 10; ++j) {
						if ((c = (char)data[index++]) != 0) {
							names[i] = names[i] + c;
						}
					}
					bestTimes1[i] = readInt(data, index);
					index += 4;
					bestTimes2[i] = readInt(data, index);
					index += 4;
					bestTimes3[i] = readInt(data, index);
				} else {
					for (int j = 0; j < 10; ++j) {
						if ((c = (char)data[index++]) != 0) {
							playerName = playerName + c;
						}
					}
					int d = readInt(data, index);
					index += 4;
					if (d == 1) musicOn = true;
					else musicOn = false;
					secretBest = readInt(data, index);
				}
			} catch (RecordStoreException e) {}
		}
	}

	/**
	 * Deletes and recreates the store, then adds the 16 records in order, so in the fresh store
	 * they get ids 1 to 16, the ids loadRecords reads. The 64-byte buffer is reused and only the
	 * first offset bytes are written.
	 */
	public final static void saveRecords() {
		int id = 0;
		try {
			if (recordStore != null)
				recordStore.closeRecordStore();
		} catch (RecordStoreException e) {}
		try {
			RecordStore.deleteRecordStore("alchemist_store");
		} catch (RecordStoreException e) {}
		try {
			recordStore = RecordStore.openRecordStore("alchemist_store", true);
		} catch (RecordStoreException e) {}
		// With no store open, nothing can be saved.
		if (recordStore == null)
			return;

		StringBuffer nameStr = new StringBuffer(10);
		byte[] data = new byte[64];
		for (int i = 0; i <= 15; ++i) {
			if (nameStr.length() > 0)
				nameStr.delete(0, nameStr.length());
			if (i < 15)
				nameStr.append(names[i]);
			else
				nameStr.append(playerName);
			int offset = writeName(nameStr.toString(), data, 0);
			if (i < 15) {
				offset += writeInt(bestTimes1[i], data, offset);
				offset += writeInt(bestTimes2[i], data, offset);
				offset += writeInt(bestTimes3[i], data, offset);
			} else {
				int d = 0;
				if (musicOn) d = 1;
				offset += writeInt(d, data, offset);
				offset += writeInt(secretBest, data, offset);
			}
			try {
				id = recordStore.addRecord(data, 0, offset);
			} catch (RecordStoreException e) {
				try {
					recordStore.deleteRecord(id);
				} catch (Exception ex) {
					return;
				}
			}
		}
	}
// </editor-fold>
}
