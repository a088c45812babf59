/*
 * Launches the game, waits for the splash and checks its progress flag, then checks that the save
 * exists once the bar reaches half. At the main menu it checks the item texts and the visible
 * sprites. It reads the menu's back image to see which row is highlighted as the selection moves.
 * Finally it pauses and resumes the MIDlet and expects the same canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 1: launch shows the splash with its progress bar, then the main menu; the save is created. */
public class StartTest {

    private static int pixel(Image image, int x, int y) {
        int[] argb = new int[1];
        image.getRGB(argb, 0, 1, x, y, 1, 1);
        // Masks off the alpha byte so pixels compare as plain 0xRRGGBB.
        return argb[0] & 0xFFFFFF;
    }

    @Test
    public void launchShowsSplashThenMainMenuAndCreatesTheSave() throws Exception {
        Game.launch("memory");
        Game.waitFor("splash", 10000, () -> Game.current() instanceof SplashCanvas);
        SplashCanvas splash = (SplashCanvas) Game.current();
        assertEquals(1, splash.showProgress);
        Game.waitFor("progress", 10000, () -> (Integer) Game.get(splash, "progress") >= 50);
        assertTrue(Game.saveExists());

        Game.awaitMainMenu();

        assertEquals("Play|Career|Play Guide|Highscore|Options|Exit Game", Game.texts());
        Image menu = (Image) Game.get(GameScreen.class, "backImage");
        assertTrue(((Sprite) Game.get(GameScreen.class, "logoSprite")).isVisible());
        assertTrue(((Sprite) Game.get(GameScreen.class, "titleSprite")).isVisible());
        // Red at row 24 marks the first item as highlighted.
        assertEquals(0xFF0000, pixel(menu, 4, 24));

        Game.key(Game.DOWN);
        assertEquals(2, Game.selection());
        // The highlight moves 15 pixels down to row 39, and row 24 turns white.
        assertEquals(0xFFFFFF, pixel(menu, 4, 24));
        assertEquals(0xFF0000, pixel(menu, 4, 39));
        Game.key(Game.UP);
        Game.key(Game.UP);
        // The second UP leaves the selection on item 1, so it stops at the first item.
        assertEquals(1, Game.selection());

        // The phone pauses and resumes the MIDlet: the game carries on where it was.
        GameScreen screen = GameMIDlet.canvas;
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        // The sleep gives the resumed MIDlet time to act before the canvas is compared.
        Thread.sleep(1000);
        assertEquals(screen, GameMIDlet.canvas);
        assertEquals(screen, Game.current());
    }
}
