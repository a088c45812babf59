/*
 * Seeds the slots of courses 5 and 6 in the shared static tables, then feeds course 5 a middle
 * score, a tie, a new top score and a score too low to place. After each insert it reads the slots
 * back as "name score" and compares them, and it also checks that course 6 and course 4 are
 * unchanged.
 */
import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

/** insertScore keeps each course's three slots highest first, apart from the other courses'. */
public class ScoreRulesTest {

    private static void table(int course, String... entries) {
        for (int i = 0; i < 3; i++) {
            // Entries alternate name and score, so entry i * 2 is a name and i * 2 + 1 its score.
            // Course 5 fills indexes 15 to 17.
            GameMIDlet.highScoreNames[course * 3 + i] = entries[i * 2];
            GameMIDlet.highScores[course * 3 + i] = Integer.parseInt(entries[i * 2 + 1]);
        }
    }

    private static String[] slots(int course) {
        String[] out = new String[3];
        for (int i = 0; i < 3; i++) {
            out[i] = GameMIDlet.highScoreNames[course * 3 + i] + " " + GameMIDlet.highScores[course * 3 + i];
        }
        return out;
    }

    @Test
    public void insertKeepsOrderTiesGoBelowLowScoresAreIgnored() throws Exception {
        Game.start("memory");
        table(5, "AAA", "90", "BBB", "60", "CCC", "30");
        table(6, "DDD", "9", "EEE", "8", "FFF", "7");

        GameMIDlet.instance.insertScore("NEW", 70, (byte) 5);
        assertArrayEquals(new String[] {"AAA 90", "NEW 70", "BBB 60"}, slots(5));
        // The tie lands below the earlier 70 and pushes BBB 60 out.
        GameMIDlet.instance.insertScore("TIE", 70, (byte) 5);
        assertArrayEquals(new String[] {"AAA 90", "NEW 70", "TIE 70"}, slots(5));
        GameMIDlet.instance.insertScore("TOP", 95, (byte) 5);
        assertArrayEquals(new String[] {"TOP 95", "AAA 90", "NEW 70"}, slots(5));
        GameMIDlet.instance.insertScore("LOW", 10, (byte) 5);
        assertArrayEquals(new String[] {"TOP 95", "AAA 90", "NEW 70"}, slots(5));
        assertArrayEquals(new String[] {"DDD 9", "EEE 8", "FFF 7"}, slots(6));
        // Indexes 12 to 14 are course 4's slots; they must hold zero, so inserting into course 5
        // writes nothing below index 15.
        assertArrayEquals(new int[3], Arrays.copyOfRange(GameMIDlet.highScores, 12, 15));
    }
}
