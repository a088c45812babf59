import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/**
 * Job 11: Career. The initials become the player's name; a round past a medal tier pays its
 * reward and shows the new medal; the third medal of the newest mountain promotes the rank and
 * unlocks the next mountain, and all of it is saved. A tier reached again pays but adds no medal.
 */
public class CareerTest {

    @Test
    public void nameMedalsRankAndUnlock() throws Exception {
        Game.start("memory");
        Game.keys(Game.DOWN, Game.SELECT);
        Game.shows("Enter initials");
        Game.keys(Game.UP, Game.SELECT, Game.SELECT, Game.SELECT, Game.SELECT);
        assertEquals("BBB", GameMIDlet.playerName);
        assertEquals(8, Game.screen());
        Game.shows("BBB|Rank|Rookie|Cash|0|Play|Shop|Reset");

        // Freestyle and Big Air of Heavenly Mnt already hold bronze.
        GameMIDlet.medals[0] = 0;
        GameMIDlet.medals[2] = 0;
        Game.keys(Game.SELECT, Game.SELECT);
        assertEquals(16, Game.screen());
        Game.shows("Freestyle:|BRONZE|Slalom:|None|Big Air:|BRONZE|1 Bronze for next|location");
        Game.keys(Game.SELECT, Game.UP);
        Game.shows("BRONZE @ 10000");

        Game.startCourse();
        int score = Game.finishCourse(40000);
        assertEquals(true, score >= 35000);
        assertEquals(4, Game.screen());
        assertEquals(2, GameMIDlet.medals[1]);
        assertEquals(10000, GameMIDlet.cash);
        assertEquals(1, GameMIDlet.level);
        assertEquals("Intermediate", GameMIDlet.rank);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Game.savedRecord()));
        assertEquals(1, saved.readByte());
        assertEquals("BBB", saved.readUTF());
        assertEquals("Intermediate", saved.readUTF());

        // The same tier again: paid, and the medal and rank stay.
        Game.keys(Game.DOWN, Game.SELECT);
        assertEquals(8, Game.screen());
        Game.keys(Game.SELECT, Game.SELECT, Game.SELECT, Game.UP);
        Game.startCourse();
        Game.finishCourse(40000);
        assertEquals(20000, GameMIDlet.cash);
        assertEquals(2, GameMIDlet.medals[1]);
        assertEquals("Intermediate", GameMIDlet.rank);

        // Sunnyside Mnt is open now.
        Game.keys(Game.DOWN, Game.SELECT, Game.SELECT, Game.DOWN);
        assertEquals(2, Game.screen());
        Game.shows("Choose Mnt|Sunnyside Mnt");
        Game.key(Game.SELECT);
        assertEquals(16, Game.screen());
    }
}
