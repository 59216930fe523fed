package com.renvifen.core.ftue;

import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.renvifen.core.store.LoggedInHome;
import com.renvifen.dice.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import start.Host;
import start.WithServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FtueJobTest extends WithServer {

    /**
     * The server's first-time lesson for the main menu opens over Home (FtueViewFragment); "Got it"
     * closes it, and the program keeps it from coming back on the next start.
     */
    @Test
    public void mainMenuLessonShownOnce() {
        server.addFtueLesson("MainMenu");
        Host host = new Host(System.out, new File("target/screens/FtueJobTest"));
        LoggedInHome.open(host, null);
        host.find("text:First time here: MainMenu");
        host.step("tap id:doneButton");
        host.launch(null);
        host.settle(3000);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("the lesson came back", dialog.isShowing() && dialog.findViewById(R.id.doneButton) != null);
        }
    }
}
