// Stands in for the product's start and for install4j's Windows launcher, which are not built here:
// it starts the named RunContextInitializer as the product does, then hands each further argument,
// one later launch's command line, to the registered startup listener as the Windows launcher does.
// It takes Windows' name (os.name) itself, so that Platform and install4j both take their Windows path.
package com.zalvevio.stubs;

import com.zalvevio.api.clc.framework.oshandlers.RunContextInitializer;

import java.lang.reflect.Method;

/** Usage: Launcher INITIALIZER [LAUNCH_COMMAND_LINE ...] */
public class Launcher {

    public static void main(String[] args) throws Exception {
        // Java picks its process launcher by os.name when it is first loaded, and knows none for Windows
        // on this system: load it under the real name, then take Windows' name.
        Class.forName("java.lang.ProcessImpl");
        System.setProperty("os.name", "Windows");
        ((RunContextInitializer) Class.forName(args[0]).getDeclaredConstructor().newInstance()).init();
        // install4j keeps the registered listener in com.exe4j.Controller; its native launcher calls this method.
        Method startupPerformed = Class.forName("com.exe4j.Controller").getDeclaredMethod("startupPerformed", String.class);
        startupPerformed.setAccessible(true);
        for (int i = 1; i < args.length; i++) {
            startupPerformed.invoke(null, args[i]);
        }
    }
}
