/*
 * Checks that ScanVmoptionsAction reads EXEC_NAME.vmoptions in the install directory into two
 * variables. vmoptions holds every other line in order, and xmx_val holds the -Xmx size in
 * megabytes.
 */
package com.zalvevio.installer;

import com.zalvevio.stubs.Installer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ScanVmoptionsActionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsTheOptionsAndXmxInMegabytes() throws Exception {
        Files.writeString(new File(tmp.getRoot(), "zv.vmoptions").toPath(), "-Xms256m\n-Xmx2g\n-Dfile.encoding=UTF-8\n");
        Map<String, Object> variables = new HashMap<>();
        new ScanVmoptionsAction().install(Installer.context(tmp.getRoot(), Map.of("EXEC_NAME", "zv"), variables));
        // The -Xmx line is taken out of the array, and the remaining options keep their file
        // order.
        assertArrayEquals(new String[]{"-Xms256m", "-Dfile.encoding=UTF-8"}, (String[]) variables.get("vmoptions"));
        // 2g becomes 2 * 1024 = 2048, stored as an Integer, so equals matches the boxed int.
        assertEquals(2048, variables.get("xmx_val"));
    }

    @Test
    public void readsXmxWithAnUpperCaseMegabyteUnit() throws Exception {
        // An upper-case M unit must be read as megabytes too, giving 512.
        Files.writeString(new File(tmp.getRoot(), "zv.vmoptions").toPath(), "-Xmx512M\n");
        Map<String, Object> variables = new HashMap<>();
        new ScanVmoptionsAction().install(Installer.context(tmp.getRoot(), Map.of("EXEC_NAME", "zv"), variables));
        assertEquals(512, variables.get("xmx_val"));
    }
}
