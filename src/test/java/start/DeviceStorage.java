package start;

import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The device's shared storage, as a device has it before any program starts: a fresh folder with the
 * standard Download folder in it (Robolectric's external storage starts empty, made on first use).
 * Set up before the Application is created, for every test (META-INF/services names this plugin).
 */
public class DeviceStorage implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Path storage = Files.createTempDirectory("device-storage");
            storage.toFile().deleteOnExit();
            Files.createDirectories(storage.resolve(Environment.DIRECTORY_DOWNLOADS)).toFile().deleteOnExit();
            ShadowEnvironment.setExternalStorageDirectory(storage);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
