import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/**
 * Job 9: in Play mode a score that enters the course's top three opens initials entry, and the
 * confirmed score is stored in order, saved and listed; a round without one returns to the main
 * menu.
 */
public class RoundEndTest {

    @Test
    public void topThreeScoreTakesInitialsOtherwiseMainMenu() throws Exception {
        GameMIDlet.highScores[3] = 999999;
        GameMIDlet.highScoreNames[3] = "TOP";
        GameMIDlet.highScores[4] = 1000;
        GameMIDlet.highScoreNames[4] = "LOW";
        Game.start("memory");
        Game.toEventSelect(0, 1);
        Game.startCourse();
        int score = Game.finishCourse(40000);
        assertEquals(5, Game.screen());
        Game.shows("Enter initials");

        Game.key(Game.DOWN);
        assertEquals(26, GameScreen.initialsIndex);
        Game.keys(Game.UP, Game.SELECT, Game.UP, Game.SELECT);
        assertEquals("AB", GameScreen.initials);
        Game.keys(Game.DOWN, Game.DOWN, Game.SELECT);
        assertEquals("A", GameScreen.initials);
        Game.keys(Game.UP, Game.UP, Game.UP, Game.SELECT, Game.SELECT);
        assertEquals("ACC", GameScreen.initials);
        Game.key(Game.SELECT);

        // The high score list of the course: its page then answers to screen 6.
        assertEquals(6, Game.screen());
        Game.shows("TOP 999999|ACC " + score + "|LOW 1000");
        assertEquals(score, GameMIDlet.highScores[4]);
        assertEquals(1000, GameMIDlet.highScores[5]);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Game.savedRecord()));
        saved.skip(1);
        saved.readUTF();
        saved.readUTF();
        saved.skip(5 + 4 + 15);
        String[] names = new String[45];
        for (int i = 0; i < 45; i++) {
            names[i] = saved.readUTF();
        }
        int[] scores = new int[45];
        for (int i = 0; i < 45; i++) {
            scores[i] = saved.readInt();
        }
        assertEquals("TOP ACC LOW", names[3] + " " + names[4] + " " + names[5]);
        assertEquals(score, scores[4]);

        Game.key(Game.BACK);
        // Career's name entry starts from the initials typed, not from a name in the list.
        Game.keys(Game.DOWN, Game.SELECT);
        assertEquals("ACC", GameScreen.initials);
        Game.key(Game.BACK);
        assertEquals(1, Game.screen());
        Game.toEventSelect(0, 1);
        Game.startCourse();
        Game.keys(Game.BACK, Game.BACK);
        Game.waitFor("menus back", 5000, () -> Game.current() == GameMIDlet.canvas);
        assertEquals(1, Game.screen());
    }
}
