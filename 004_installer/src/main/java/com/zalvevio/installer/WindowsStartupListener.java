/*
 * Handles a command line passed in when the application is started again: the string is split into
 * arguments, honouring single and double quotes. A first argument of "-n" relaunches the program
 * through a restart batch script; any other input opens the file named by the last argument.
 * register attaches an instance to install4j's startup notification, and nothing is received
 * before it is called.
 */
package com.zalvevio.installer;

import com.zalvevio.api.base.framework.ProgramInfo;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.clc.framework.oshandlers.OpenFileHandler;
import com.install4j.api.launcher.StartupNotification;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.slf4j.Logger;

public class WindowsStartupListener implements StartupNotification.Listener {
    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.LifeCycle, WindowsStartupListener.class);

    @Override
    public void startupPerformed(String s) {
        if (s != null) {
            // Each match is a single-quoted run, a double-quoted run or a run of non-space
            // characters. For example, -n "a b" c yields -n, "a b" and c, which stripQuotes
            // reduces to -n, a b and c.
            String regex = "('[^']*')|(\"[^\"]*\")|(\\S+)";
            String[] args = Pattern.compile(regex).matcher(s)
                    .results()
                    .map(MatchResult::group)
                    .map(this::stripQuotes)
                    .toArray(String[]::new);
            if (args.length > 0) {
                if (args[0].equals("-n")) {
                    LOGGER.info("Starting new instance of " + ProgramInfo.getProductName());
                    String currentDir = System.getProperty("user.dir");
                    char fs = File.separatorChar;
                    // Like appPath, this relative path resolves against the working directory.
                    String restartPath = "exec" + fs + "win-64" + fs + "restart.bat";
                    String appPath = currentDir + fs + ProgramInfo.getProductId() + ProgramInfo.getMajorVersion() + ".exe";
                    if (new File(restartPath).exists() && new File(appPath).exists()) {
                        String[] startCommand = new String[]{"cmd", "/c", "start", "/b", restartPath, appPath};
                        // A double quote can survive inside a single-quoted argument, and it would
                        // break the quoting added by quoteForCmd, so the relaunch is abandoned.
                        if (Arrays.stream(args).skip(1).anyMatch(a -> a.indexOf('"') >= 0)) {
                            LOGGER.warn("Starting new instance failed: arguments must not contain double quotes");
                            return;
                        }
                        String[] fullCommand = Stream.concat(Arrays.stream(startCommand), Arrays.stream(args).skip(1).map(this::quoteForCmd)).toArray(String[]::new);
                        try {

                            ProcessBuilder pb = new ProcessBuilder(fullCommand);
                            // Changes to this map affect only the started child's environment.
                            Map<String, String> env = pb.environment();
                            env.remove("ZALVEVIO_AUTOMATIC_SERVER_DISCOVERY");
                            pb.start();
                        } catch (Exception e) {
                            LOGGER.warn("Starting new instance failed...", e);
                        }
                    }
                } else {
                    // Open the file passed as the last argument.
                    OpenFileHandler.open(args[args.length - 1]);
                }
            }
        }
    }

    /**
     * Trailing backslashes are doubled so they do not escape the closing quote. For example,
     * C:\dir\ has one trailing backslash and becomes "C:\dir\\".
     */
    private String quoteForCmd(String s) {
        StringBuilder sb = new StringBuilder(s);
        int i = s.length() - 1;
        while (i >= 0 && s.charAt(i) == '\\') {
            sb.append('\\');
            i--;
        }
        return "\"" + sb + "\"";
    }

    private String stripQuotes(String s) {

        if (s == null || s.length() < 2) {
            return s;
        }
        // Strips only a matching pair of quote characters; strings shorter than two characters are
        // returned unchanged above.
        if (s.charAt(0) == s.charAt(s.length() - 1)) {
            if (s.charAt(0) == '"' || s.charAt(0) == '\'') {
                return s.substring(1, s.length() - 1);
            }
        }

        return s;
    }

    public static void register() {
        StartupNotification.registerStartupListener(new WindowsStartupListener());
    }
}
