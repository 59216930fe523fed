/*
 * Copies four DejaVu Sans files into a temporary folder, registers that folder as the font family
 * "Sans", and checks how requests by weight, width and slope resolve to fonts. Fontain.init names
 * "Sans" as the default family before any family is added. addFontFamilyFromDir then builds the
 * family from the folder, and getFontFamily finds it by that same name. The test is skipped, not
 * failed, where the system font directory lacks the bold file.
 */
package com.cydero.fontain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assume.assumeTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.cydero.fontain.interfaces.Font;
import com.cydero.fontain.interfaces.FontFamily;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FontainTest {
    /**
     * Absolute system path, so the test depends on the machine's installed fonts rather than on
     * bundled resources.
     */
    private static final File DEJAVU = new File("/usr/share/fonts/truetype/dejavu");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Keeps the file name, and Files.copy throws if the target already exists, so each name can be
     * copied only once per folder.
     */
    private void copy(File dir, String name) throws IOException {
        Files.copy(new File(DEJAVU, name).toPath(), new File(dir, name).toPath());
    }

    @Test
    public void fontIsResolvedByFamilyAndWeight() throws IOException {
        // Only the bold file is checked; if another of the four is absent, the copy throws and the
        // test errors instead of being skipped.
        assumeTrue("needs the DejaVu fonts", new File(DEJAVU, "DejaVuSans-Bold.ttf").isFile());
        File dir = folder.newFolder("Sans");
        copy(dir, "DejaVuSans-ExtraLight.ttf");
        copy(dir, "DejaVuSans.ttf");
        copy(dir, "DejaVuSans-Bold.ttf");
        copy(dir, "DejaVuSans-Oblique.ttf");

        Fontain.init(RuntimeEnvironment.getApplication(), "Sans");
        Fontain.addFontFamilyFromDir("Sans", dir);
        FontFamily family = Fontain.getFontFamily("Sans");

        // Weights come from the files themselves: ExtraLight 200, Book 400, Bold 700.
        Font bold = family.getFont(Weight.BOLD, Width.NORMAL, Slope.NORMAL);
        // Weight.NORMAL resolves to the 400 file (DejaVuSans.ttf), not to ExtraLight or Bold.
        Font normal = family.getFont(Weight.NORMAL, Width.NORMAL, Slope.NORMAL);
        assertEquals(700, bold.getWeight());
        assertEquals(400, normal.getWeight());
        // Two weights from two files must give two distinct Typeface objects, not one shared face.
        assertNotSame(bold.getTypeFace(), normal.getTypeFace());
        // Weights without a file of their own take the nearest one.
        assertEquals(700, family.getFont(Weight.FAT, Width.NORMAL, Slope.NORMAL).getWeight());
        assertEquals(400, family.getFont(Weight.BOOK, Width.NORMAL, Slope.NORMAL).getWeight());
        // The slope is matched before the weight.
        Font italic = family.getFont(Weight.BOLD.value, Width.NORMAL.value, true);
        assertEquals(true, italic.isItalic());
        // The default family is the one named at init.
        assertEquals("Sans", Fontain.getDefaultFontFamily().getName());
        // The font manager maps a Typeface back to the Font that holds it; the bold face must lead
        // back to the same bold Font.
        assertEquals(bold, Fontain.getFontManager().getFont(bold.getTypeFace()));
    }
}
