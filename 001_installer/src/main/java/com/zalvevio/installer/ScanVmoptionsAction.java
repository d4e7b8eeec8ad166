/*
 * Reads an existing launcher .vmoptions file from the installation directory, named after the
 * EXEC_NAME compiler variable. Each trimmed line starting with -Xmx is parsed into a megabyte
 * count stored as xmx_val. Every other line, blank ones included, is collected in order into the
 * vmoptions String array. vmoptions is set to an empty array first, so it stays empty when the
 * file is missing or unreadable, and install always returns true.
 */
package com.zalvevio.installer;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads an existing vmoptions jvm option definitions.
 * 
 *
 */
public class ScanVmoptionsAction implements InstallAction {

	public boolean install(InstallerContext context) throws UserCanceledException {
		
		context.setVariable("vmoptions", new String[]{});
		
		List<String> options = new ArrayList<String>();
					
		String installDir = context.getInstallationDirectory().getAbsolutePath();
		String appName = context.getCompilerVariable("EXEC_NAME");		
		String path = installDir + File.separatorChar + appName + ".vmoptions";
		File vmoptionsFile = new File(path);
		
		if(vmoptionsFile.exists()) {
			
			try (BufferedReader r = new BufferedReader(new FileReader(vmoptionsFile))) {
				String line;
				
				while((line = r.readLine()) != null) {
					String option = line.trim();
					
					if(option.startsWith("-Xmx")) {
						// Each -Xmx line is handled in turn, so the last one decides xmx_val, and
						// none of them is added to vmoptions.
						handleXmx(option, context);
					}
					else {
						options.add(option);
					}
				}
				
				// This is set only after the whole file has been read, so an error partway through
				// leaves the empty array rather than a partial list.
				context.setVariable("vmoptions", options.toArray(new String[]{}));
				
			}
			catch(Exception e) {
			}
		}
		
		return true;
	}
	
	/**
	 * Convert whatever is specified to megabytes, and 
	 * save as <b>xmx_val</b> - int.
	 * If nothing can be found, set val to 0.
	 */
	private void handleXmx(String line, Context context) {
		
		int start = line.indexOf("-Xmx")+4;
        String tail = line.substring(start).trim();
        
        if(tail.indexOf(" ")>0) {
        	tail = tail.substring(0,tail.indexOf(" ")).trim();
        }
		
        Integer xmx = new Integer(0);
        
        // The value is reset to 0 before parsing, so a value such as 1.5g or 2x leaves 0.
        context.setVariable("xmx_val", xmx);
        
        // m is matched without regard to case, while g and G are checked separately and multiplied
        // by 1024: 2g gives 2048 and 512M gives 512. A value with no unit, or with k, matches no
        // branch and keeps 0.
        if(tail.toLowerCase().indexOf("m")>0) {
        	String val = tail.substring(0, tail.toLowerCase().indexOf("m"));
        	try {
        		xmx = new Integer(Integer.parseInt(val));
        		context.setVariable("xmx_val", xmx);
        	}
        	catch(Exception e) {        		
        	}
        }
        else if(tail.indexOf("g")>0) {
        	String val = tail.substring(0, tail.indexOf("g"));
        	try {
        		xmx = new Integer(Integer.parseInt(val)*1024);
        		context.setVariable("xmx_val", xmx);
        	}
        	catch(Exception e) {        		
        	}        	
        }
        else if(tail.indexOf("G")>0) {
        	String val = tail.substring(0, tail.indexOf("G"));
        	try {
        		xmx = new Integer(Integer.parseInt(val)*1024);
        		context.setVariable("xmx_val", xmx);
        	}
        	catch(Exception e) {        		
        	}   
        }
		
	}
	
	public boolean isRollbackSupported() {
		return false;
	}

	/**
	 * Do nothing
	 */
	public void rollback(InstallerContext context) {}
	
	/**
	 * Do nothing
	 */
	public void init(Context context) {}

}
