/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves. It is a Canvas in
 * full-screen mode from its constructor, so getWidth() and getHeight() give the whole screen and
 * the soft keys reach keyPressed as -6 and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
