/*
 * Checks that FileRegistrationAction, on a Mac os.name, adds document types and a clc URL handler
 * to Zv.app/Contents/Info.plist, and leaves the file byte for byte unchanged elsewhere. register()
 * sets os.name, writes the PLIST template, runs the action with PRODUCT_NAME Zv (which names the
 * .app bundle) and returns the file's text. restoreOsName puts the real name back after each test.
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
import static org.junit.Assert.assertTrue;

public class FileRegistrationActionTest {

    private static final String OS_NAME = System.getProperty("os.name");
    private static final String ICNS = "<string>zv.icns</string>";
    /**
     * The template holds the I4J_INSERT_DOCTYPE marker, one dict carrying the icon, and a JavaVM
     * key; the URL types are expected right before JavaVM.
     */
    private static final String PLIST = "<plist version=\"1.0\">\n<dict>\n<key>CFBundleDocumentTypes</key>\n<array>\n"
            + "<!-- I4J_INSERT_DOCTYPE -->\n<dict>\n<key>CFBundleTypeIconFile</key>\n" + ICNS + "\n</dict>\n</array>\n"
            + "<key>JavaVM</key>\n<dict>\n</dict>\n</dict>\n</plist>\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void restoreOsName() {
        System.setProperty("os.name", OS_NAME);
    }

    private String register(String osName) throws Exception {
        System.setProperty("os.name", osName);
        File plist = new File(tmp.getRoot(), "Zv.app/Contents/Info.plist");
        plist.getParentFile().mkdirs();
        Files.writeString(plist.toPath(), PLIST);
        // install must return true on both Mac and Linux.
        assertTrue(new FileRegistrationAction().install(
                Installer.context(tmp.getRoot(), Map.of("PRODUCT_NAME", "Zv"), new HashMap<>())));
        return Files.readString(plist.toPath());
    }

    @Test
    public void addsFileTypesAndTheClcUrlHandlerToTheMacInfoPlist() throws Exception {
        String plist = register("Mac OS X");
        // The slice runs from the first dict end followed by a blank line and a new dict up to the
        // inserted CFBundleURLTypes key, so it covers only the added document types.
        String fileTypes = plist.substring(plist.indexOf("</dict>\n\n<dict>"), plist.indexOf("</array>\n<key>CFBundleURLTypes</key>"));
        assertTrue(fileTypes.contains("<string>fa</string>\n<string>fsa</string>\n<string>fasta</string>\n</array>\n"
                + "<key>CFBundleTypeIconFile</key>\n" + ICNS + "\n<key>CFBundleTypeName</key>\n<string>Fasta file</string>\n"));
        // Splitting on the key and subtracting one counts its occurrences: 21 added types each
        // carry an extensions list.
        assertEquals(21, fileTypes.split("<key>CFBundleTypeExtensions</key>").length - 1);
        assertTrue(plist.contains("<key>CFBundleURLTypes</key>\n<array>\n<dict>\n<key>CFBundleURLName</key>\n"
                + "<string>CLC URL</string>\n<key>CFBundleURLIconFile</key>\n" + ICNS + "\n<key>CFBundleURLSchemes</key>\n"
                + "<array>\n<string>clc</string>\n</array>\n</dict>\n</array>\n<key>JavaVM</key>\n"));
    }

    @Test
    public void changesNothingOnOtherSystems() throws Exception {
        // On Linux the file must come back exactly as written.
        assertEquals(PLIST, register("Linux"));
    }
}
