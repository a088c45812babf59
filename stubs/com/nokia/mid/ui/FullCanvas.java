/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry here serves.
 * Only the members that the game calls, written from their callers.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas that covers the whole screen and has no commands.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
