/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry here serves.
 * Only the members that the game calls, written from their callers.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    /**
     * Returns a DirectGraphics that draws onto g.
     */
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
