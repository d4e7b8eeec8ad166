/*
 * Runs as the run-context initializer at startup; it logs a lifecycle message and, on Windows
 * only, registers the startup listener that passes launch arguments to the file-open handler.
 */
package com.zalvevio.installer;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.clc.framework.oshandlers.RunContextInitializer;

public class Install4JContextInitializer implements RunContextInitializer
{
  public void init()
  {
    ClcLogger.LifeCycle.info("Install4J Context initializer...");

    // Other platforms register no listener.
    if( Platform.getCurrentPlatform() == Platform.WINDOWS )
    {
      WindowsStartupListener.register();
      ClcLogger.LifeCycle.info("Windows startup listener loaded.");
    }
  }
}
