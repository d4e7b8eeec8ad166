/*
 * Checks the Windows startup listener that Install4JContextInitializer registers. Launcher.main
 * runs the initializer, then hands it a later launch's command line, and the path it opens appears
 * on standard output. launch() redirects System.out and System.err and restores both in finally,
 * so a failing launch cannot leave them redirected.
 */
package com.zalvevio.installer;

import com.zalvevio.stubs.Launcher;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WindowsStartupListenerTest {

    /**
     * Error output is kept in a field so a test can inspect it after launch; JUnit makes a new
     * instance per test, so it starts empty each time.
     */
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();

    /** Starts the product's initializer, then hands it one later launch; returns what was printed on standard output. */
    private String launch(String commandLine) throws Exception {
        PrintStream out = System.out;
        PrintStream previousErr = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(err, true));
        try {
            Launcher.main(new String[]{Install4JContextInitializer.class.getName(), commandLine});
        } finally {
            System.setOut(out);
            System.setErr(previousErr);
        }
        return printed.toString();
    }

    @Test
    public void opensTheQuotedPathOfALaunch() throws Exception {
        // The surrounding quotes are stripped, while the space and backslashes inside the path are
        // kept.
        assertEquals("C:\\My Data\\x.fa", launch("\"C:\\My Data\\x.fa\"").trim());
    }

    @Test
    public void reportsAnArgumentTooShortToBeAQuotedPath() throws Exception {
        // Two quote characters alone leave no path, so nothing is opened and the raw argument is
        // reported on standard error.
        assertEquals("", launch("\"\""));
        assertTrue(err.toString(), err.toString().contains("Weird path:\"\""));
    }
}
