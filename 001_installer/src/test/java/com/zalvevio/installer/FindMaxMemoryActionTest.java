/*
 * Checks that FindMaxMemoryAction sets xmx. It copies existing_xmx when present; otherwise it
 * derives a megabyte value from physical memory, capped by ARCH_BITS and platform. os.name and
 * os.arch are overwritten in a test and restored after each.
 */
package com.zalvevio.installer;

import com.install4j.api.SystemInfo;
import com.zalvevio.stubs.Installer;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class FindMaxMemoryActionTest {

    private static final String OS_NAME = System.getProperty("os.name");
    private static final String OS_ARCH = System.getProperty("os.arch");

    @After
    public void restoreSystem() {
        System.setProperty("os.name", OS_NAME);
        System.setProperty("os.arch", OS_ARCH);
    }

    private static Object xmx(String archBits, Map<String, Object> variables) throws Exception {
        new FindMaxMemoryAction().install(Installer.context(new File("."), Map.of("ARCH_BITS", archBits), variables));
        return variables.get("xmx");
    }

    @Test
    public void copiesTheExistingXmx() throws Exception {
        Map<String, Object> variables = new HashMap<>(Map.of("existing_xmx", "-Xmx3g"));
        assertEquals("-Xmx3g", xmx("64", variables));
    }

    @Test
    public void setsXmxFromPhysicalMemoryAndArchBits() throws Exception {
        System.setProperty("os.name", "Linux");
        // Half of physical memory in MiB, rounded down to a multiple of 50: with 16384 MiB, half
        // is 8192, 8192 / 50 = 163, and 163 * 50 = 8150.
        int half = Math.round(SystemInfo.getPhysicalMemory() / 1024 / 1024 / 2f) / 50 * 50;
        // A 64-bit build caps at 50000, so 8150 stays as is, while 32-bit on Linux caps at 1800.
        assertEquals("-Xmx" + Math.min(half, 50000) + "m", xmx("64", new HashMap<>()));
        assertEquals("-Xmx" + Math.min(half, 1800) + "m", xmx("32", new HashMap<>()));
        System.setProperty("os.name", "Windows 10");
        // A Windows name with x86 architecture lowers the 32-bit cap to 1000.
        System.setProperty("os.arch", "x86");
        assertEquals("-Xmx" + Math.min(half, 1000) + "m", xmx("32", new HashMap<>()));
    }
}
