import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Job 12: the Shop. Buy takes the cash, raises the stat and saves; it is refused when the cash is
 * short. The bought Speed raises the course's speed caps and the bought Ollie the jump force.
 */
public class ShopTest {

    private static int jumpVelocity(CourseCanvas course, int force) throws Exception {
        Method launch = CourseCanvas.class.getDeclaredMethod("launchJump", int.class);
        launch.setAccessible(true);
        Game.set(CourseCanvas.class, "speed", 60);
        launch.invoke(course, force);
        return Game.courseInt("jumpVelocity");
    }

    @Test
    public void buyUpgradesAndTheirEffect() throws Exception {
        Game.start("memory");
        Game.keys(Game.DOWN, Game.SELECT, Game.SELECT, Game.SELECT, Game.SELECT, Game.SELECT);
        GameMIDlet.cash = 300000;
        Game.keys(Game.DOWN, Game.SELECT);
        assertEquals(11, Game.screen());
        Game.shows("Bank:300000|Ollie|Speed|Board|Cost: 40000");

        Game.key(Game.SELECT);
        Game.shows("Ollie 1|");
        Game.shows("Buy|Cancel");
        Game.key(Game.SELECT);
        assertEquals(1, GameMIDlet.ollieBonus);
        assertEquals(260000, GameMIDlet.cash);
        Game.shows("Bank:260000");
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Game.savedRecord()));
        saved.skip(1 + 5 + 8);
        assertEquals(0, saved.readByte());
        assertEquals(1, saved.readByte());

        Game.key(Game.DOWN);
        Game.shows("Cost: 40000");
        Game.keys(Game.SELECT, Game.SELECT);
        assertEquals(1, GameMIDlet.speedBonus);
        assertEquals(220000, GameMIDlet.cash);

        GameMIDlet.cash = 1000;
        Game.keys(Game.DOWN, Game.DOWN, Game.SELECT);
        Game.shows("Freeride 152|");
        assertFalse(Game.texts().contains("Buy"));
        Game.key(Game.SELECT);
        assertEquals(13, Game.screen());
        assertEquals(0, GameMIDlet.boardBonus);

        // Speed: each cap rises by (cap - 2) / 40 a point, the crouch cap with it.
        Game.keys(Game.BACK, Game.BACK, Game.SELECT, Game.SELECT, Game.SELECT);
        CourseCanvas course = Game.startCourse();
        byte[] read = (byte[]) Game.get(CourseCanvas.class, "speedCapCopy");
        byte[] caps = (byte[]) Game.get(CourseCanvas.class, "speedCap");
        byte[] crouch = (byte[]) Game.get(CourseCanvas.class, "crouchSpeedCap");
        assertEquals(48, read[6]);
        assertEquals(49, caps[6]);
        assertEquals(49 + 16, crouch[6]);
        Game.keys(Game.BACK, Game.BACK);

        // Ollie: the jump force grows by a fortieth for each point.
        int bought = jumpVelocity(course, 1000);
        GameMIDlet.ollieBonus = 0;
        assertEquals(975, bought);
        assertEquals(950, jumpVelocity(course, 1000));
    }
}
