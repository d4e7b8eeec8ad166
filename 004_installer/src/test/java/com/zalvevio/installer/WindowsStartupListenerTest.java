/*
 * Checks a listener that reads options from a later launch. -open opens the last argument without
 * its quotes. -n starts a new instance through cmd with restart.bat, the product exe and each
 * further argument wrapped in double quotes, and starts nothing if any argument holds a double
 * quote. The test creates the needed files in the working directory and reads cmd.log, into which
 * the cmd first on PATH writes its arguments.
 */
package com.zalvevio.installer;

import com.zalvevio.stubs.Launcher;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Runs in the folder the launcher runs in, with the cmd stand-in first on PATH (see this part's pom.xml). */
public class WindowsStartupListenerTest {

    /**
     * The expected exe path is built from this folder, as cwd + "/zv26.exe".
     */
    private final File cwd = new File(System.getProperty("user.dir"));

    /** Starts the product's initializer, then hands it one later launch; returns what was printed on standard output. */
    private static String launch(String commandLine) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Launcher.main(new String[]{Install4JContextInitializer.class.getName(), commandLine});
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void opensTheLastArgumentWithoutItsQuotes() throws Exception {
        assertEquals("C:\\My Data\\x.fa", launch("-open \"C:\\My Data\\x.fa\"").trim());
    }

    @Test
    public void startsANewInstanceWithTheFurtherArgumentsQuotedUnlessOneHoldsADoubleQuote() throws Exception {
        // Product id and major version make the exe name: "zv" + "26" + ".exe" gives zv26.exe.
        System.setProperty("zalvevio.productId", "zv");
        System.setProperty("zalvevio.majorVersion", "26");
        // The batch file and exe are created empty, so they exist when the new-instance command is
        // built.
        new File(cwd, "exec/win-64").mkdirs();
        new File(cwd, "exec/win-64/restart.bat").createNewFile();
        new File(cwd, "zv26.exe").createNewFile();
        File log = new File(cwd, "cmd.log");
        // A log left from an earlier run is removed so it cannot satisfy the checks below.
        log.delete();

        // An argument holding a double quote prints nothing and starts no cmd, so no log appears.
        assertEquals("", launch("-n 'say \"hi\"'"));
        assertFalse(log.exists());
        launch("-n first \"second arg\"");
        // cmd runs in its own process, so the log is polled up to 100 times at 100 ms (10 s) until
        // it holds its last line, the one containing "reach".
        for (int i = 0; i < 100 && !(log.exists() && Files.readString(log.toPath()).contains("reach")); i++) {
            Thread.sleep(100);
        }
        // Further arguments each arrive in double quotes; the batch path stays relative and the
        // exe path absolute.
        assertEquals(List.of("cmd:", "/c", "start", "/b", "exec/win-64/restart.bat", cwd + "/zv26.exe",
                "\"first\"", "\"second arg\"", "ZALVEVIO_AUTOMATIC_SERVER_DISCOVERY did not reach cmd"),
                Files.readAllLines(log.toPath()));
    }
}
