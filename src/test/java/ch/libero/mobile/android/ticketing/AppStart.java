package ch.libero.mobile.android.ticketing;

import android.app.Activity;

import com.albedor.android.wemlin.tickets.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command of the README, not a test (its name matches no test pattern, so the test
 * command leaves it out; no assertions): it starts the backend stand-in, then the app as a user
 * starts it, from the launcher activity of the manifest, runs it through the splash to the screen
 * it reaches, saves that screen as target/start/main-screen.png and prints the texts on it.
 *
 *     mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void start() throws Exception {
        AppRunner.useStandIn();
        // The rule starts the backend before this method runs, so its port is already known here.
        System.out.println("Backend stand-in on http://127.0.0.1:" + standIn.backend.port() + "/");
        Activity screen = AppRunner.launch("com.albedor.android.wemlin.tickets.ui.home.MainActivity");
        // The path is relative, so the file lands under the working directory, the project root
        // when run through Maven.
        File png = new File("target/start/main-screen.png");
        AppRunner.savePng(screen, png);
        System.out.println("Screen " + screen.getClass().getName() + ", saved as " + png.getAbsolutePath());
        System.out.println("Texts on it:");
        for (String text : AppRunner.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
    }
}
