/*
 * Looks for a -Xmx heap setting left by an earlier installation and stores it in the installer
 * variable existing_xmx, which is first reset to an empty string. On Mac OS X it reads
 * vmoptions.txt inside the app bundle if that file exists, and otherwise searches Info.plist with
 * a regular expression. Elsewhere it reads the launcher's .vmoptions file named after EXE_NAME.
 * Both scanners stop at the first matching line and return null when none matches. Read failures
 * are swallowed, so install always returns true and existing_xmx stays empty.
 */
package com.zalvevio.installer;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindExistingMemorySettingsAction implements InstallAction {

	public boolean install(InstallerContext context) throws UserCanceledException {

		context.setVariable("existing_xmx", "");

		String installDir = context.getInstallationDirectory().getAbsolutePath();
		
		// This is an exact comparison, unlike the lowercase prefix test in FileRegistrationAction;
		// every other value falls through to the Windows/Linux branch.
		boolean isMac = System.getProperty("os.name").equals("Mac OS X");
						
		if (isMac) {
			
			String appName = context.getCompilerVariable("PRODUCT_NAME");
			String plistPath = installDir + "/" + appName + ".app/Contents/Info.plist";
			String vmoptionsPath = installDir + "/" + appName + ".app/Contents/vmoptions.txt";

			String mem = null;
			
			try {
				File vmoptionsFile = new File(vmoptionsPath);
				
				if(vmoptionsFile.isFile()) {		
					mem = findXmx(vmoptionsFile);
				}
				
				else {
					File plistFile = new File(plistPath);
					mem = findXmxMac(plistFile);					
				}
				
			} catch (Exception e) {
			}
			// A null result leaves the empty value in place, which FindMaxMemoryAction treats as
			// no setting found.
			if (mem != null) {
				context.setVariable("existing_xmx", mem);
			}			
		}
		else {
			// Win/Linux
			
			String appName = context.getCompilerVariable("EXE_NAME");
			String path = installDir + File.separatorChar + appName + ".vmoptions";
			File vmoptionsFile = new File(path);
			
			try {
				String mem = findXmx(vmoptionsFile);
				if(mem != null) {
					context.setVariable("existing_xmx", mem);
				}
			}
			catch(Exception e) {
			}

		}
		return true;
	}
	
	/**
	 * Returns the -Xmx token from the first line that holds one; for example, <string>-Xmx2048m
	 * -Dx=1</string> gives -Xmx2048m. The leading .* is greedy, so a line with two settings yields
	 * the last one. The unit is optional and at most one of g, m or k in either case.
	 */
	public static String findXmxMac(File f) throws IOException {
        String existingMem = null;

        BufferedReader reader = null;
        
        try {
            reader = new BufferedReader(new FileReader(f));

            String line = null;
            Pattern pattern = Pattern.compile(".*(-Xmx[0-9]+[gGmMkK]{0,1}).*");
            
            while((line = reader.readLine()) != null) {
            	
            	Matcher matcher = pattern.matcher(line);
            	
            	if(matcher.matches()) {
                        Util.logInfo(null, "Line: " + line);
                        existingMem = matcher.group(1);
                        Util.logInfo(null, existingMem);
                        break;
                }
            }
        } finally {
            if(reader != null) { reader.close(); }
        }
        return existingMem;
    }
	
	/**
	 * Takes the text after the first -Xmx on the first line containing it. If a space follows, the
	 * value ends at that space; otherwise it is cut after the first m, then g, then G, and failing
	 * those the trimmed rest is kept. For -Xmx4g -Xss1m the tail is "4g -Xss1m", giving -Xmx4g;
	 * -Xmx512m gives -Xmx512m.
	 */
	public static String findXmx(File f) throws IOException {
        String existingMem = null;

        BufferedReader reader = null;
        
        try {
            reader = new BufferedReader(new FileReader(f));

            String line = null;
            while((line = reader.readLine()) != null) {
                
                if(line.indexOf("-Xmx")>-1) {
                                            
                    Util.logInfo(null, "Line: " + line);
                    
                    int start = line.indexOf("-Xmx")+4;
                    String tail = line.substring(start).trim();
                    
                    Util.logInfo(null, "Tail: " + tail);
                    
                    if(tail.indexOf(" ")>0) {
                        existingMem = "-Xmx" + tail.substring(0,tail.indexOf(" "));
                    }
                    else {   
                        if(tail.indexOf("m")>0) {
                            existingMem = "-Xmx" + tail.substring(0, tail.indexOf("m")+1);
                        }
                        else if(tail.indexOf("g")>0) {
                            existingMem = "-Xmx" + tail.substring(0, tail.indexOf("g")+1);
                        }
                        else if(tail.indexOf("G")>0) {
                            existingMem = "-Xmx" + tail.substring(0, tail.indexOf("G")+1);
                        }
                        else {
                            existingMem = "-Xmx" + tail.trim();
                        }
                    }
                    
                    break;
                }
                
                
            }
        } finally {
            if(reader != null) { reader.close(); }
        }
        return existingMem;
    }
	
	public boolean isRollbackSupported() {
		return false;
	}


	public void rollback(InstallerContext context) {}

	public void init(Context context) {}
}
