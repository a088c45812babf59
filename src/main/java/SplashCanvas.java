/*
 * Shows a full-screen splash picture and, when asked, a progress bar while the game loads.
 * Construction reads the splash sprite sheet through the shared ResourceLoader and wraps it in a
 * single-frame Sprite. start centres that sprite on a 128 by 128 area and adds it to the sprite
 * list, and setProgress updates the bar and repaints. stop drops the sprite and the list, so paint
 * then draws nothing.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashCanvas extends FullCanvas {

    private Image backImage = null;
    private SpriteList spriteList;
    private Sprite sprite;
    private int progress = 0;
    ResourceLoader loader = null;
    byte state = 0;
    static byte phase = 0;
    byte showProgress = 0;

    public SplashCanvas() {
        // This constructor leaves spriteList null, and paint returns early while it is.
        loader = ResourceLoader.getDefaultInstance();
        loadSprite();
    }

    public SplashCanvas(Image image, Display display) {
        spriteList = new SpriteList();
        backImage = image;
        loader = ResourceLoader.getDefaultInstance();
        loadSprite();
        // The canvas becomes the displayed screen only after the sprite is loaded.
        display.setCurrent(this);
        System.gc();
    }

    /**
     * Key presses are ignored while the splash shows.
     */
    protected final void keyPressed(int key) {
    }

    public final void loadSprite() {
        try {
            int longestDim = -1;
            System.out.println(new StringBuffer().append("Memory ").append(Runtime.getRuntime().freeMemory()).toString());

            loader.loadSplash();

            short buffer[] = null;
            // Also sets ResourceLoader.sheetWidth/sheetHeight, which must be read after this call.
            buffer = loader.readSpriteSheet();

            System.out.println(new StringBuffer().append("Pixels ").append(buffer).toString());

            // A frame count of 1 makes the whole sheet one frame.
            sprite = new Sprite(buffer, 1, ResourceLoader.sheetWidth, ResourceLoader.sheetHeight, (byte) 8);

            System.gc();

        } catch (Exception e) {
        }
    }

    public final void start(boolean shouldShowProgress) {

        if (shouldShowProgress) {
            showProgress = 1;
        }

        state = 1;
        // For a 100 by 60 sprite, the position is (14, 34).
        sprite.setPosition((128 - sprite.width) / 2, (128 - sprite.height) / 2);
        sprite.setVisible(true);
        spriteList.addSprite(sprite);
        sprite.setFrame(0);
    }

    public final void stop() {
        sprite.setVisible(false);
        sprite = null;
        spriteList = null;
        System.gc();
    }

    public final void setProgress(int prog) {
        state = 2;
        progress = prog;
        repaint();
        GameMIDlet.waitMillis(250L);
    }

    public final void paint(Graphics g) {
        try {

            if (spriteList == null) {
                return;
            }

            // backImage goes to the sprite list first and is then drawn at the screen's top-left
            // corner.
            spriteList.paintSprites(backImage, 0, 0);
            g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);

            if (showProgress == 1) {
                g.setColor(0, 0, 255);
                // progress is the bar width in pixels. 0..100 fits inside the 101-wide frame
                // drawn at x = 9.
                g.fillRect(10, 110, progress, 10);
                g.setColor(255, 0, 0);
                g.drawRect(9, 109, 101, 10);
                g.setColor(0);
            }
        } catch (Exception e) {
            // Failures are only logged, printing each object so a null one shows up.
            System.out.println(new StringBuffer().append("back image ").append(backImage).toString());
            System.out.println(new StringBuffer().append("gfx manager ").append(spriteList).toString());
            System.out.println(new StringBuffer().append("Splash ").append(sprite).toString());
            System.out.println(new StringBuffer().append("SPLASHPAINT EXCEPTION ").append(e).toString());
        }
    }
}
