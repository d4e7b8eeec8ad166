/*
 * Takes each Install4J startup notification argument, strips its surrounding quotes and passes the
 * rest to the shared file-open handler; register() must run before any notification reaches it.
 */
package com.zalvevio.installer;

import com.zalvevio.api.clc.framework.oshandlers.OpenFileHandler;
import com.install4j.api.launcher.StartupNotification;

public class WindowsStartupListener implements StartupNotification.Listener
{

  public void startupPerformed(String argument)
  {
    // The path arrives wrapped in quotes; strip the first and last character
    if (argument != null && (argument.length() > 2))
    {
      argument = argument.substring(1, argument.length() - 1);
      OpenFileHandler.open(argument);
    } else
    {
      // Null input, or input of two characters or fewer such as a bare pair of quotes, is only
      // logged.
      System.err.println(getClass().getName()+ " -  Weird path:" + argument);
    }
  }

  public static void register()
  {
    StartupNotification.registerStartupListener(new WindowsStartupListener());
  }

}
