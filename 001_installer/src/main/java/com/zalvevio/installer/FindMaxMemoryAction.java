/*
 * Chooses the maximum heap size for the installed application and stores it as the xmx variable,
 * for example -Xmx8150m. A non-empty existing_xmx from an earlier action is copied over unchanged
 * and nothing else runs. Otherwise physical memory in MB comes from install4j, or on 64-bit Mac
 * from sysctl hw.memsize. That figure is halved, rounded down to a multiple of 50 and capped at
 * 50000. On 32-bit Windows and other 32-bit systems the result is further limited to 1000 and 1800
 * MB.
 */
package com.zalvevio.installer;

import com.install4j.api.SystemInfo;
import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class FindMaxMemoryAction implements InstallAction {
	
	

	public boolean install(InstallerContext context) throws UserCanceledException {
		
		int winMax32 = 1000;
		int genericMax32 = 1800;
		
		
		int mem = 1024;
		int max = 2000;
		
		if(context.getVariableNames().contains("existing_xmx") && !context.getVariable("existing_xmx").equals("")) {
			context.setVariable("xmx", context.getVariable("existing_xmx"));
			Util.logInfo(null, "Existing XMX found: " + context.getVariable("existing_xmx"));
			return true;
		}
		

		// Integer division of the byte count yields whole megabytes, so 17179869184 bytes gives
		// 16384.
		int physical = Math.round(SystemInfo.getPhysicalMemory() / 1024 / 1024);
		
		if(System.getProperty("os.name").equals("Mac OS X") && System.getProperty("os.arch").equals("x86_64")) {			
			try {
				Process p = Runtime.getRuntime().exec("sysctl hw.memsize"); 
				BufferedReader stdIn = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String s;
				while ((s = stdIn.readLine()) != null) {
					if(s.startsWith("hw.memsize:")) {
						try {
							// The figure after the colon is in bytes; if it fails to parse, the
							// install4j value is kept.
							long longmem = Long.parseLong(s.substring(s.indexOf(":")+1, s.length()).trim());
							physical = Math.round(longmem / 1024 / 1024);
						}
						catch(Exception sp) {
							// do nothing
						}
					}
				} 
				stdIn.close();
				p.waitFor();
			}
			catch(Exception op) {
				// do nothing
			}
		}

				
		Util.logInfo(null, "Physical memory: " + physical + " MB");				
		
		// Half of physical memory, rounded down to a step of 50 MB: 16384 MB gives 8192, then
		// 8150.
		int heapPercent = (int)Math.round(physical * 0.5);				
		heapPercent = (heapPercent / 50) * 50;
		
		if(heapPercent > 50000) {
			Util.logInfo(null, "Max heap memory restriced to 50GB upper limit");
			heapPercent = 50000;
		}

		Util.logInfo(null, "System type: " + System.getProperty("os.name") + " " + System.getProperty("os.arch"));
		Util.logInfo(null, "Calculated max heap memory: " + heapPercent);				
		
		// 64 bit build
		if(context.getCompilerVariable("ARCH_BITS").equals("64")) {
			mem = heapPercent;
			max = physical;
		}
		// mac 64 bit
		else if(System.getProperty("os.name").equals("Mac OS X") && System.getProperty("os.arch").equals("x86_64")) {
			mem = heapPercent;
			max = physical;
		}
		// windows 32 bit
		else if(System.getProperty("os.name").startsWith("Windows") && System.getProperty("os.arch").equals("x86")) {
			// For example, 1500 MB physical halves to 750, which is under 1000 and is used; 4096
			// MB gives 2000 and is capped at 1000.
			if(heapPercent < winMax32) {
				mem = heapPercent;
				
				if(physical < winMax32) {
					max =physical;
				}
				else {
					max = winMax32;
				}
								
			}
			else {
				mem = winMax32;
				max = winMax32;
			}
		}
		// everything else (32-bit)
		else {
			
			if(heapPercent < genericMax32) {
				mem = heapPercent;
				
				if(physical < genericMax32) {
					max = physical;
				}
				else {
					max = genericMax32;
				}
								
			}
			else {
				mem = genericMax32;
				max = genericMax32;
			}
			
		}
		
		Util.logInfo(null, "Xmx value set to: " + mem + "m");
		
		context.setVariable("xmx", "-Xmx" + mem + "m");
		
		return true;
	}
		
	public boolean isRollbackSupported() {
		return false;
	}


	public void rollback(InstallerContext context) {}

	public void init(Context context) {}
}
