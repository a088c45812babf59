/*
 * Holds a sprite's 16-bit pixels with every frame stacked vertically in one array, together with a
 * position, a collision box relative to that position and a visibility flag. setFrame picks a
 * frame by storing its starting row. draw copies that frame's rows into a shared buffer and draws
 * them with the platform's direct graphics, clipped to the sprite, and then restores the caller's
 * clip.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class Sprite {

    short[] pixels;
    static short[] drawBuffer = null;
    private int frameOffset;

    public int width;
    public int height;

    public int boundsW;
    public int boundsH;
    public int posX;
    public int posY;
    public int boundsX;

    public int boundsY;
    boolean visible;
    byte bitsPerPixel;

    public Sprite(short[] pixels, int frameCount, int w, int h, byte bpp) {

        this.bitsPerPixel = bpp;
        this.pixels = pixels;

        this.width = w;
        // frameCount must be at least 1; a 16 by 64 sheet with 4 frames gives 16 by 16 frames.
        this.height = h / frameCount;

        setBounds(0, 0, width, height);
        setVisible(false);
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setPosition(int x, int y) {

        posX = x;
        posY = y;
    }

    public final boolean collidesWith(Sprite sprite) {
        // Boxes that only touch at an edge do not collide, since all four tests are strict.
        return sprite.posX + sprite.boundsX + sprite.boundsW > posX + boundsX && sprite.posY + sprite.boundsY + sprite.boundsH > posY + boundsY && sprite.posX + sprite.boundsX < posX + boundsX + boundsW && sprite.posY + sprite.boundsY < posY + boundsY + boundsH;
    }

    public final void setBounds(int bx, int by, int w, int h) {

        boundsX = bx;
        boundsY = by;
        boundsW = w;
        boundsH = h;
    }

    public final void setFrame(int frame) {
        if (frame < 0) {
            // Negative frame numbers select frame 1, not frame 0.
            frame = 1;
        }

        // Stored as a row index: frame 2 of 16-high frames starts at row 32.
        frameOffset = frame * height;

    }

    public final int getFrame() {
        return frameOffset / height;
    }

    public final void draw(Graphics g) {
        if (!visible) {
            return;
        }

        int clipHeight = g.getClipHeight();
        int clipWidth = g.getClipWidth();
        int clipX = g.getClipX();
        int clipY = g.getClipY();

        drawBuffer = new short[this.width * this.height];

        g.setClip(posX, posY, this.width, this.height);

        DirectGraphics g2 = DirectUtils.getDirectGraphics(g);

        // Row 32 of a 16-wide sheet starts at pixel 512; drawBuffer is allocated again on each
        // call.
        System.arraycopy(pixels, frameOffset * this.width, drawBuffer, 0, this.width * this.height);

        // 4444 is DirectGraphics' 16-bit ARGB format with four bits per channel.
        g2.drawPixels(drawBuffer, true, 0, this.width, posX, posY, this.width, this.height, 0, 4444);

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
