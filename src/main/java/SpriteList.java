/*
 * Holds sprites in the order they were added and draws the visible ones onto an image, shifted by
 * a camera offset. Any exception while drawing is swallowed.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SpriteList {

    private Vector sprites = new Vector();

    public SpriteList() {
    }

    public final void addSprite(Sprite sprite) {
        sprites.addElement(sprite);
    }

    public final void clearSprites() {

        sprites.removeAllElements();
    }

    /**
     * The translate moves every sprite's drawing by camX and camY, and sprites are painted in the
     * order they were added, so later ones cover earlier ones.
     */
    public final void paintSprites(final Image buffer, final int camX, final int camY) {

        try {

            Graphics offScreen = buffer.getGraphics();


            offScreen.translate(camX, camY);


            Sprite sprite = null;

            Enumeration vectorEnum = sprites.elements();

            while (vectorEnum.hasMoreElements()) {

                sprite = (Sprite) vectorEnum.nextElement();

                // Hidden sprites stay in the list and are only skipped.
                if (sprite.isVisible()) {
                    sprite.draw(offScreen);
                }
            }

            offScreen = null;
            sprite = null;
            vectorEnum = null;


        } catch (Exception e) {
        }
    }
}
