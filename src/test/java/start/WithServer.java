package start;

import com.renvifen.core.game.JobSetup;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;

/** A test against the server stand-in, started before each test and stopped after it. */
public abstract class WithServer {
    protected GameServer server;

    @Before
    public void startTheServer() throws Exception {
        server = JobSetup.startServer();
    }

    @After
    public void stopTheServer() {
        if (server != null) {
            server.stop();
        }
    }
}
