/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry here serves.
 * Only the members that the game calls, written from their callers.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws raw pixel arrays onto a Graphics.
 */
public class DirectGraphics {

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * Draws width x height ARGB 4444 pixels at (x, y), row i starting at offset + i * scanlength.
     * With transparency, a pixel's alpha nibble is kept, so alpha 0 leaves the pixel out;
     * without it every pixel is opaque. Only format 4444 (16-bit pixels, 4 bits each of alpha,
     * red, green and blue) with manipulation 0 (no flip or turn) is drawn, as the game passes them.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
            int x, int y, int width, int height, int manipulation, int format) {
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = pixels[offset + row * scanlength + col] & 0xFFFF;
                // Each nibble n becomes the byte n * 17, so 0xF gives 0xFF.
                int c = ((p & 0xF000) << 12) | ((p & 0x0F00) << 8) | ((p & 0x00F0) << 4) | (p & 0x000F);
                c |= c << 4;
                if (!transparency) {
                    c |= 0xFF000000;
                }
                argb[row * width + col] = c;
            }
        }
        // Drawn as an image, so that the Graphics' clip and translation apply and transparent
        // pixels leave what is below them.
        Image image = Image.createRGBImage(argb, width, height, true);
        graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
