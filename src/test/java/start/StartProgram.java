package start;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the program as a person would: `mvn -B -ntp test -Pstart [-Dlink=URI] [-Dscript=FILE]`.
 * The game server stand-in runs on 127.0.0.1 meanwhile; screens are printed and saved under target/screens.
 * A script holds one step a line (see {@link Host#step}); blank lines and lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    @Test
    public void start() throws Exception {
        GameServer server = new GameServer().start();
        try {
            Host host = new Host(System.out, new File("target/screens"));
            host.launch(System.getProperty("link"));
            String script = System.getProperty("script");
            if (script != null && !script.isEmpty()) {
                for (String line : Files.readAllLines(Paths.get(script))) {
                    if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                        continue;
                    }
                    System.out.println("> " + line.trim());
                    host.step(line);
                }
            }
        } finally {
            server.stop();
        }
    }
}
