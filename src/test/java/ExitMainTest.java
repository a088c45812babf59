import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

/** Job 16: ExitMain prints 534 and ends its JVM with that status, which the system keeps as 22. */
public class ExitMainTest {

    @Test
    public void printsAndExitsWith534() throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", "target/classes", "ExitMain").start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        assertEquals("534", out.readLine());
        assertEquals(534 & 0xFF, p.waitFor());
    }
}
