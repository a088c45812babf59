/*
 * Seeds the high-score tables before the game starts, then reads them back through the Highscore
 * menu. The menu first lists the mountains, and then one mountain's page shows each event's best.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 10: the Highscore menu lists the mountains; select shows the best score of each event. */
public class HighscoreMenuTest {

    @Test
    public void mountainShowsTheBestScoreOfEachEvent() throws Exception {
        String[] names = {"AAA", "BBB", "CCC", "DDD"};
        int[] courses = {0, 1, 2, 3};
        // Each course has three slots, so index courses[i] * 3 is course i's best. Courses 0 to 2
        // are the events of the first mountain, and course 3 is the Freestyle of the second.
        for (int i = 0; i < 4; i++) {
            GameMIDlet.highScoreNames[courses[i] * 3] = names[i];
            GameMIDlet.highScores[courses[i] * 3] = 1000 * (i + 1);
        }
        // Slot 1 is the second place of course 0; the page shows only the best, so 500 never
        // appears.
        GameMIDlet.highScores[1] = 500;
        Game.start("memory");
        Game.keys(Game.DOWN, Game.DOWN, Game.DOWN, Game.SELECT);
        assertEquals(7, Game.screen());
        Game.shows("Highscore|Heavenly Mnt|Sunnyside Mnt|Tiger Crest|Mammoth Ridge|Devils Peak");

        Game.key(Game.SELECT);
        assertEquals(6, Game.screen());
        Game.shows("Freestyle|AAA 1000|Slalom|BBB 2000|Big Air|CCC 3000");

        Game.keys(Game.BACK, Game.DOWN, Game.SELECT);
        // Events with no seeded score show as XXX 0.
        Game.shows("Freestyle|DDD 4000|Slalom|XXX 0|Big Air|XXX 0");
        Game.keys(Game.BACK, Game.BACK);
        assertEquals(1, Game.screen());
    }
}
