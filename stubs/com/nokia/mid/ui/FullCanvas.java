// Stand-in for the Nokia UI class that no registry serves: a Canvas in full-screen mode, so that
// getWidth()/getHeight() answer the whole screen (176x220 on MicroEmulator's default device).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas refuses commands; this one accepts them.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
