import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Job 14: what one start saved is what the next start loads. Each start is a JVM of its own that
 * shares MicroEmulator's file record store, kept in a temporary home folder.
 */
public class PersistenceTest {

    /** One start of the game in this JVM; the step says what to do and check. */
    public static void main(String[] args) {
        try {
            Game.start("file");
            if (args[0].equals("buy")) {
                Game.keys(Game.DOWN, Game.SELECT, Game.UP, Game.UP, Game.SELECT, Game.SELECT,
                        Game.SELECT, Game.SELECT);
                GameMIDlet.cash = 100000;
                GameMIDlet.medals[4] = 1;
                GameMIDlet.highScoreNames[6] = "HHH";
                GameMIDlet.highScores[6] = 4242;
                // Shop, Speed, Buy: the purchase saves.
                Game.keys(Game.DOWN, Game.SELECT, Game.DOWN, Game.SELECT, Game.SELECT);
            } else if (args[0].equals("reset")) {
                assertEquals("CCC", GameMIDlet.playerName);
                assertEquals(60000, GameMIDlet.cash);
                assertEquals(1, GameMIDlet.speedBonus);
                assertEquals(1, GameMIDlet.medals[4]);
                assertEquals("HHH", GameMIDlet.highScoreNames[6]);
                assertEquals(4242, GameMIDlet.highScores[6]);
                Game.keys(Game.DOWN, Game.SELECT, Game.DOWN, Game.DOWN, Game.SELECT, Game.SELECT);
            } else {
                assertEquals("", GameMIDlet.playerName);
                assertEquals(0, GameMIDlet.cash);
                assertEquals(0, GameMIDlet.speedBonus);
                assertEquals(-1, GameMIDlet.medals[4]);
                assertEquals(0, GameMIDlet.highScores[6]);
            }
            System.exit(0);
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    private static void start(File home, String step) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djava.awt.headless=true", "-Duser.home=" + home,
                "-cp", System.getProperty("java.class.path"), "PersistenceTest", step)
                .inheritIO().start();
        assertEquals(step, 0, p.waitFor());
    }

    @Test
    public void eachStartLoadsWhatTheLastSaved() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        start(home, "buy");
        start(home, "reset");
        start(home, "after-reset");
    }
}
