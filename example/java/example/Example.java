package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInServer;

/**
 * The library's start: a short host that plays the app's part for each part of the library
 * under Robolectric and prints what comes back. Run it with {@code mvn -q test -Pexample}.
 * It is not a test and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // each part of the library adds its host steps here
        } finally {
            server.stop();
        }
    }
}
