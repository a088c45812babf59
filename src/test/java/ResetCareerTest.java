/*
 * Builds a career through initials entry and a shop purchase, then answers the reset question
 * twice: No first, then Yes. Afterwards it writes the career and reads the saved record back with
 * a DataInputStream.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/**
 * Job 13: Reset career. No keeps the career; Yes deletes the save and resets the career, and the
 * next save writes the reset career.
 */
public class ResetCareerTest {

    @Test
    public void noKeepsTheCareerYesDeletesIt() throws Exception {
        Game.start("memory");
        Game.keys(Game.DOWN, Game.SELECT);
        assertEquals(5, Game.screen());
        // Three selects take one letter each, starting at A, and the fourth confirms the name.
        // CareerTest shows an up before them changing the letter to B.
        Game.keys(Game.SELECT, Game.SELECT, Game.SELECT, Game.SELECT);
        assertEquals("AAA", GameMIDlet.playerName);
        // Cash and a medal are set directly, so the purchase can be paid for and the reset has
        // something to clear.
        GameMIDlet.cash = 50000;
        GameMIDlet.medals[0] = 1;
        // Shop, Ollie, Buy: the purchase saves the career.
        Game.keys(Game.DOWN, Game.SELECT, Game.SELECT, Game.SELECT);
        assertEquals(1, GameMIDlet.ollieBonus);
        Game.key(Game.BACK);
        assertEquals(8, Game.screen());

        // Two downs from Play reach the Reset row, which opens screen 12. One down there moves to
        // No, and select keeps the career and the save.
        Game.keys(Game.DOWN, Game.DOWN, Game.SELECT);
        assertEquals(12, Game.screen());
        Game.keys(Game.DOWN, Game.SELECT);
        assertEquals(8, Game.screen());
        assertEquals("AAA", GameMIDlet.playerName);
        assertTrue(Game.saveExists());

        // The first select opens the question again. Its default row is Yes, and confirming it
        // ends on the main menu with the save deleted.
        Game.keys(Game.DOWN, Game.DOWN, Game.SELECT, Game.SELECT);
        assertEquals(1, Game.screen());
        assertFalse(Game.saveExists());
        assertEquals("", GameMIDlet.playerName);
        assertEquals("Rookie", GameMIDlet.rank);
        assertEquals(0, GameMIDlet.cash);
        assertEquals(-1, GameMIDlet.medals[0]);
        assertEquals(0, GameMIDlet.ollieBonus);

        // The save is written directly to see what a reset career writes. The leading byte is the
        // level, as CareerTest's 1 after promotion shows, followed by the name and rank as UTF
        // strings.
        GameMIDlet.saveProgress();
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Game.savedRecord()));
        assertEquals(0, saved.readByte());
        assertEquals("", saved.readUTF());
        assertEquals("Rookie", saved.readUTF());
        assertEquals(0, saved.readByte());
        assertEquals(0, saved.readByte());
    }
}
