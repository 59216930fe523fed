package start;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.ClassInstrumentor;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Starts the program as a person would: `mvn -B -ntp test -Pstart [-Dlink=URI] [-Dscript=FILE]`
 * [-Ddevice.googleAccount=EMAIL] (a Google account on the device) [-Dbuild.type=debug] (a debug build).
 * The game server stand-in runs on 127.0.0.1 meanwhile; screens are printed and saved under target/screens.
 * A script holds one step a line (see {@link Host#step}); blank lines and lines starting with # are skipped.
 */
@RunWith(StartProgram.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    @Test
    public void start() throws Exception {
        GameServer server = new GameServer().start();
        try {
            Host host = new Host(System.out, new File("target/screens"));
            String googleAccount = System.getProperty("device.googleAccount");
            if (googleAccount != null && !googleAccount.isEmpty()) {
                // the device's part: a Google account on the device, as a person adds one in its settings
                shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                        .addAccount(new Account(googleAccount, "com.google"));
            }
            String screen = System.getProperty("device.screen");
            if (screen != null && !screen.isEmpty()) {
                // the device's screen, as Robolectric's qualifiers (e.g. h640dp: taller than the default 320x470dp)
                RuntimeEnvironment.setQualifiers(screen);
            }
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

    /**
     * Robolectric on the resources of the build type asked for (-Dbuild.type=debug, a debug build's), with the
     * program on the device's clock ({@link DeviceClock}, which the step {@code time} moves on).
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> test) throws InitializationError {
            super(test, defaultInjector().bind(ClassInstrumentor.class, DeviceClock.Instrumentor.class).build());
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            InstrumentationConfiguration.Builder config = new InstrumentationConfiguration.Builder(
                    super.createClassLoaderConfig(method));
            for (String program : DeviceClock.Instrumentor.PROGRAM) {
                config.addInstrumentedPackage(program);
            }
            return config.build();
        }

        @Override
        protected Properties getBuildSystemApiProperties() {
            Properties properties = new Properties();
            properties.putAll(super.getBuildSystemApiProperties());
            if ("debug".equals(System.getProperty("build.type"))) {
                // the APK that aapt made of src/debug/res over src/main/res (pom.xml, profile start)
                String apk = properties.getProperty("android_resource_apk");
                properties.setProperty("android_resource_apk", apk.replace("resources.ap_", "debug-resources.ap_"));
            }
            return properties;
        }
    }
}
