/*
 * Checks that FindExistingMemorySettingsAction copies the -Xmx option of an earlier installation
 * into existing_xmx. Off Mac it reads EXE_NAME.vmoptions in the install directory. On Mac it
 * prefers PRODUCT_NAME.app/Contents/vmoptions.txt and falls back to the VMOptions string in
 * Info.plist. Each test sets os.name to pick the branch, and restoreOsName resets it afterwards.
 */
package com.zalvevio.installer;

import com.zalvevio.stubs.Installer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class FindExistingMemorySettingsActionTest {

    private static final String OS_NAME = System.getProperty("os.name");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void restoreOsName() {
        System.setProperty("os.name", OS_NAME);
    }

    private static void write(File file, String text) throws Exception {
        // The Mac paths nest under Zv.app/Contents, so the parent folders are created first.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /**
     * Only existing_xmx is returned; any other variables the action sets are dropped.
     */
    private static Object existingXmx(File installDir) throws Exception {
        Map<String, Object> variables = new HashMap<>();
        new FindExistingMemorySettingsAction().install(
                Installer.context(installDir, Map.of("EXE_NAME", "zv", "PRODUCT_NAME", "Zv"), variables));
        return variables.get("existing_xmx");
    }

    @Test
    public void readsXmxFromTheVmoptionsFile() throws Exception {
        System.setProperty("os.name", "Linux");
        // The -Xms line is skipped and the -Xmx token is returned with its unit as written.
        write(new File(tmp.getRoot(), "zv.vmoptions"), "-Xms256m\n-Xmx4g\n");
        assertEquals("-Xmx4g", existingXmx(tmp.getRoot()));
    }

    @Test
    public void readsXmxOnMacFromVmoptionsTxtElseFromInfoPlist() throws Exception {
        System.setProperty("os.name", "Mac OS X");
        File plistOnly = tmp.newFolder();
        // The -Xmx token has to be picked out of a space-separated options string.
        write(new File(plistOnly, "Zv.app/Contents/Info.plist"), "<key>VMOptions</key>\n<string>-Xms128m -Xmx3g</string>\n");
        assertEquals("-Xmx3g", existingXmx(plistOnly));
        File both = tmp.newFolder();
        write(new File(both, "Zv.app/Contents/Info.plist"), "<string>-Xmx3g</string>\n");
        // With both files present, vmoptions.txt wins: 2048m is expected, not the plist's 3g.
        write(new File(both, "Zv.app/Contents/vmoptions.txt"), "-Xmx2048m\n");
        assertEquals("-Xmx2048m", existingXmx(both));
    }
}
