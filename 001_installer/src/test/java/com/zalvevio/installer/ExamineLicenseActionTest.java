/*
 * Checks that ExamineLicenseAction reads the LM-X license files in an install directory's licenses
 * folder and sets the no_maintenance, no_maintenance_id and outstanding_payments variables. Each
 * test writes license files with license(), then runs the action through Installer.context with
 * PRODUCT_LOWER_CASE set to zv and reads back the variable map that the context's setVariable
 * fills. A far-future END date gives a license that is still valid. A long-past one gives an
 * expired license.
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

import static org.junit.Assert.assertEquals;

public class ExamineLicenseActionTest {

    /**
     * The order id that the action is expected to flag. The tests check that it comes back
     * unchanged in no_maintenance_id.
     */
    private static final String NO_MAINTENANCE_ID = "CLC-LICENSE-CUSTOMER001-55EA29E54EF9D520B92EC3553265F831";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes an LM-X license file into installDir/licenses; the comment is written as given. */
    private static void license(File installDir, String file, String feature, String end, String comment) throws Exception {
        File licenses = new File(installDir, "licenses");
        // One folder can hold several license files, as in the valid case with a.lic and b.lic, so
        // a folder that already exists is fine here.
        licenses.mkdirs();
        // LICENSEE is always split into two quoted parts joined by a backslash line continuation,
        // so every test also needs the action to cope with continued values.
        Files.writeString(new File(licenses, file).toPath(), "FEATURE " + feature + "\n{\n"
                + "  VENDOR = ZALVEVIO\n  VERSION = 9.0\n  END = " + end + "\n"
                + "  LICENSEE = \"Example Lab, \" \\\n             \"Aarhus\"\n"
                + "  COMMENT = " + comment + "\n}\n");
    }

    private static Map<String, Object> examine(File installDir) throws Exception {
        Map<String, Object> variables = new HashMap<>();
        // The feature must equal PRODUCT_LOWER_CASE to count; the otherFeature case shows that a
        // license for "other" is ignored.
        new ExamineLicenseAction().install(Installer.context(installDir, Map.of("PRODUCT_LOWER_CASE", "zv"), variables));
        return variables;
    }

    @Test
    public void flagsALicenseWhoseOrderIdHasNoMaintenance() throws Exception {
        // The comment is split across a continuation line, so the id sits in the second quoted
        // part and the action has to join the parts to find it.
        license(tmp.getRoot(), "site.lic", "zv", "2099-12-31",
                "\"type=standard|\" \\\n            \"id=" + NO_MAINTENANCE_ID + "\"");
        Map<String, Object> variables = examine(tmp.getRoot());
        assertEquals(true, variables.get("no_maintenance"));
        assertEquals(NO_MAINTENANCE_ID, variables.get("no_maintenance_id"));
        assertEquals(false, variables.get("outstanding_payments"));
    }

    @Test
    public void flagsNothingBesideAValidLicenseWithoutOrderIdNorForAnExpiredLicenseOrAnotherFeature() throws Exception {
        String noMaintenance = "\"type=standard|id=" + NO_MAINTENANCE_ID + "\"";
        File valid = tmp.newFolder();
        license(valid, "a.lic", "zv", "2099-12-31", noMaintenance);
        // b.lic has no id, and the test expects a folder that also holds such a valid license to
        // flag nothing, even with a.lic present.
        license(valid, "b.lic", "zv", "2099-12-31", "\"type=standard\"");
        File expired = tmp.newFolder();
        license(expired, "a.lic", "zv", "2000-01-01", noMaintenance);
        File otherFeature = tmp.newFolder();
        license(otherFeature, "a.lic", "other", "2099-12-31", noMaintenance);
        for (File installDir : new File[]{valid, expired, otherFeature}) {
            Map<String, Object> variables = examine(installDir);
            assertEquals(installDir.getName(), false, variables.get("no_maintenance"));
            // When nothing is flagged, the id variable is still written, as an empty string,
            // rather than left unset.
            assertEquals(installDir.getName(), "", variables.get("no_maintenance_id"));
        }
    }
}
