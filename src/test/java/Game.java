import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real GameMIDlet in MicroEmulator inside the test JVM and drives it through the
 * device's keys, as the phone's buttons do. The game keeps its state in statics, so each test
 * class runs in a JVM of its own.
 */
final class Game {

    static final int SELECT = -6, BACK = -7, UP = -1, DOWN = -2;

    /** Every string that GameScreen draws into its menu image, in order. */
    static final List<String> drawn = new ArrayList<String>();

    static void start(String rms) throws Exception {
        launch(rms);
        awaitMainMenu();
    }

    static void launch(String rms) {
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "GameMIDlet"});
    }

    /** Waits for the main menu, recording GameScreen's text from before it is first drawn. */
    static void awaitMainMenu() throws Exception {
        waitFor("GameScreen created", 20000, () -> GameMIDlet.canvas != null);
        // Menu text goes through GameScreen's image Graphics: record it on its way there.
        Field g = GameScreen.class.getDeclaredField("canvasGraphics");
        g.setAccessible(true);
        g.set(null, new Recorder((Graphics) g.get(null)));
        waitFor("main menu shown", 20000, () -> GameScreen.ready && current() == GameMIDlet.canvas);
    }

    static Displayable current() {
        org.microemu.MIDletAccess access = MIDletBridge.getMIDletAccess();
        if (access == null || access.getDisplayAccess() == null) {
            return null;
        }
        return access.getDisplayAccess().getCurrent();
    }

    /** Presses one key, as the device's button does, and waits until the game has handled it. */
    static void key(int code) throws Exception {
        synchronized (drawn) {
            drawn.clear();
        }
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        sync();
    }

    static void release(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        sync();
    }

    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            key(code);
        }
    }

    /** Waits until the event queue has run everything put in it so far. */
    static void sync() throws Exception {
        final Object done = new Object();
        final boolean[] ran = {false};
        GameMIDlet.display.callSerially(() -> {
            synchronized (done) {
                ran[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 10000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
    }

    static String texts() {
        synchronized (drawn) {
            return String.join("|", drawn);
        }
    }

    /** Fails unless the last key's screen drew the given text. */
    static void shows(String part) {
        if (!texts().contains(part)) {
            throw new AssertionError("no \"" + part + "\" in " + texts());
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, long millis, Condition c) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            Thread.sleep(10);
        }
    }

    static Object get(Class<?> c, String name) throws Exception {
        return get(null, c, name);
    }

    static Object get(Object o, String name) throws Exception {
        return get(o, o.getClass(), name);
    }

    static Object get(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static int screen() throws Exception {
        return ((Byte) get(GameScreen.class, "screen")).intValue();
    }

    static int selection() throws Exception {
        return ((Byte) get(GameScreen.class, "selection")).intValue();
    }

    static int courseState() throws Exception {
        return ((Byte) get(CourseCanvas.class, "state")).intValue();
    }

    static int courseInt(String name) throws Exception {
        return ((Number) get(CourseCanvas.class, name)).intValue();
    }

    static int trick() throws Exception {
        return courseInt("trickIndex");
    }

    /** From the main menu, first play: Play opens the help screen, whose Play row opens Choose Mnt. */
    static void toEventSelect(int category, int event) throws Exception {
        key(SELECT);
        if (screen() == 18) {
            keys(DOWN, DOWN, SELECT);
        }
        while (GameMIDlet.category != category) {
            key(GameMIDlet.category < category ? DOWN : UP);
        }
        key(SELECT);
        if (screen() == 16) {
            key(SELECT);
        }
        for (int i = 0; i < event; i++) {
            key(UP);
        }
    }

    /** Selects the event on the event select screen and waits until its course runs. */
    static CourseCanvas startCourse() throws Exception {
        key(SELECT);
        waitFor("course shown", 20000, () -> current() instanceof CourseCanvas);
        waitFor("course running", 5000, () -> GameMIDlet.canvas.startRound == 0);
        return (CourseCanvas) current();
    }

    /** Waits for the results screen, then presses a key there. Returns the round's score. */
    static int finishCourse(long millis) throws Exception {
        waitFor("results", millis, () -> courseState() == 8
                && (Boolean) get(CourseCanvas.class, "finished"));
        int score = courseInt("totalScore");
        key(SELECT);
        waitFor("menus back", 10000, () -> current() == GameMIDlet.canvas);
        return score;
    }

    static byte[] savedRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("carDat", false);
        return store.getRecord(1);
    }

    static boolean saveExists() {
        String[] names = RecordStore.listRecordStores();
        if (names != null) {
            for (String n : names) {
                if (n.equals("carDat")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A Graphics that hands every call to the real one and notes each string drawn. */
    private static final class Recorder extends Graphics {
        private final Graphics g;

        Recorder(Graphics g) {
            this.g = g;
        }

        public void drawString(String s, int x, int y, int anchor) {
            synchronized (drawn) {
                drawn.add(s);
            }
            g.drawString(s, x, y, anchor);
        }

        public void drawArc(int x, int y, int w, int h, int a, int b) {
            g.drawArc(x, y, w, h, a, b);
        }

        public void fillArc(int x, int y, int w, int h, int a, int b) {
            g.fillArc(x, y, w, h, a, b);
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
            g.drawLine(x1, y1, x2, y2);
        }

        public void drawRect(int x, int y, int w, int h) {
            g.drawRect(x, y, w, h);
        }

        public void fillRect(int x, int y, int w, int h) {
            g.fillRect(x, y, w, h);
        }

        public int getColor() {
            return g.getColor();
        }

        public void setColor(int rgb) {
            g.setColor(rgb);
        }

        public Font getFont() {
            return g.getFont();
        }

        public void setFont(Font font) {
            g.setFont(font);
        }
    }
}
