/*
 * Rewrites a macOS application bundle's Info.plist during installation. It streams the file line
 * by line into an in-memory buffer and splices in extra XML. A URL-scheme block goes just before
 * the line whose trimmed text is the JavaVM key. Document-type dictionaries are appended right
 * after the first closing dict tag that follows the I4J_INSERT_DOCTYPE marker comment. Any line
 * containing .icns seen after that marker is kept and reused verbatim as the icon entry in each
 * inserted block. When reading ends, the whole buffer overwrites the same file; install does this
 * only on Mac OS X.
 */
package com.zalvevio.installer;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Action that adds file associations to MacOS Info.plist.
 */
public class FileRegistrationAction implements InstallAction {
	
	
	private OutputStreamWriter writer = null;
	/**
	 * Never reset, so a second processFile call on the same instance would write the first file's
	 * content ahead of the second's.
	 */
	private StringBuffer buffer = new StringBuffer();
	private InstallerContext context;
	/**
	 * Holds the whole line, indentation and tags included, and stays empty until such a line is
	 * seen, so a block emitted earlier gets an empty line as its icon value.
	 */
	private String icnsLine = "";

	/**
	 * Adds file association information to Info.plist.
	 */
	private boolean processFile(File file) {
		
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			boolean process=false;
			
			while((line=reader.readLine())!=null) {
	    		
				// The URL handler is appended before the current line is copied, so the new key
				// and array land ahead of the JavaVM key in the same enclosing dict.
				if(line.trim().equals("<key>JavaVM</key>")) {
					addUrlHandler();
				}
				
	    		buffer.append(line);
	    		buffer.append("\n");
	    		
	    		if(line.trim().equals("<!-- I4J_INSERT_DOCTYPE -->")) {
	    			process = true;
	    		}
	    		
	    		if(process) {
	    			if(line.indexOf(".icns")>0) {
	    				icnsLine = line;
	    			}
	    			// Only the first closing dict after the marker triggers insertion, and process
	    			// is reset so later dict ends are copied unchanged. The associations follow
	    			// that closing tag, so they become siblings of it, not children.
	    			if(line.trim().equals("</dict>")) {
	    				buffer.append("\n");
	    				addAssociations();
	    				process = false;
	    			}
	    		}
	    	}
			
			reader.close();
			
			// The file is opened for writing only after reading has finished, because FileWriter
			// truncates it; an exception while reading returns false before the file is touched.
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			writer.write(buffer.toString());
			writer.flush();
			writer.close();
			
			System.out.println(buffer);
			
			return true;
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * Appends one dictionary per file type to the buffer in the order listed; extensions that
	 * share a description, such as nwk and newick, still get separate entries.
	 */
	private void addAssociations() {
		
		writer = new OutputStreamWriter(System.out);
    	
    	
    	try {

	    	addAssociation(new String[]{"gbk", "gb", "gp"}, "GenBank file");
	    	addAssociation(new String[]{"aln"}, "Clustal Alignment");
	    	addAssociation(new String[]{"str", "strider"}, "DNA Strider file");
	    	addAssociation(new String[]{"embl", "emb"}, "Embl file");
	    	addAssociation(new String[]{"fa", "fsa", "fasta"}, "Fasta file");
	    	addAssociation(new String[]{"msf"}, "GCG Alignment");
	    	addAssociation(new String[]{"pro"}, "Lasergene protein sequence");
	    	addAssociation(new String[]{"seq"}, "Lasergene nucleotide sequence");
	    	addAssociation(new String[]{"cif"}, "Macromolecular Crystallographic Info file");
	    	addAssociation(new String[]{"nwk"}, "Newick file");
	    	addAssociation(new String[]{"newick"}, "Newick file");
	    	addAssociation(new String[]{"nxs"}, "Nexus data");
	    	addAssociation(new String[]{"nexus"}, "Nexus data");
	    	addAssociation(new String[]{"pir"}, "PIR");
	    	addAssociation(new String[]{"phy"}, "Phylip Alignment");
	    	addAssociation(new String[]{"txt", "text"}, "Plain Text");
	    	addAssociation(new String[]{"pdb"}, "Protein Data Bank");
	    	addAssociation(new String[]{"sdn"}, "Staden Sequence");
	    	addAssociation(new String[]{"swp"}, "SwissProt");
	    	addAssociation(new String[]{"abi", "ab1", "scf", "phd"}, "Trace File");
	    	addAssociation(new String[]{"zip"}, "Zip Archive");
	    	
	    	
    		
    		writer.flush();

    	}
    	
    	catch(Exception e) {
    		e.printStackTrace();    		
    	}

		
	}

	/**
	 * Emits one document-type dict: the extensions array, the captured icns line as the icon
	 * value, desc as the name, and the fixed Viewer role. For example, {"fa", "fsa", "fasta"}
	 * yields three string elements in that order.
	 */
	private void addAssociation(String[] exts, String desc) throws IOException {
		
		buffer.append("<dict>\n");
    	buffer.append("<key>CFBundleTypeExtensions</key>\n");
    	buffer.append("<array>\n");
    	
    	for(int i=0;i<exts.length;i++) {
    		buffer.append("<string>" + exts[i] + "</string>\n");
    	}
    	
    	buffer.append("</array>\n");
    	buffer.append("<key>CFBundleTypeIconFile</key>\n");
    	// set to workbench icon
    	buffer.append(this.icnsLine + "\n");
    	buffer.append("<key>CFBundleTypeName</key>\n");
    	buffer.append("<string>" + desc + "</string>\n");
    	buffer.append("<key>CFBundleTypeRole</key>\n");
    	buffer.append("<string>Viewer</string>\n");
    	buffer.append("</dict>\n");

		
	}
	
	/**
	 * Emits a CFBundleURLTypes entry whose single dict registers the clc scheme and reuses the
	 * captured icon line.
	 */
	private void addUrlHandler() throws IOException {
		
		buffer.append("<key>CFBundleURLTypes</key>\n");
		
		// url array, only one element defined
		buffer.append("<array>\n");

		
		buffer.append("<dict>\n");
		
		
		buffer.append("<key>CFBundleURLName</key>\n");
		buffer.append("<string>CLC URL</string>\n");
		buffer.append("<key>CFBundleURLIconFile</key>\n");
		// set to workbench icon
    	buffer.append(this.icnsLine + "\n");	
    	buffer.append("<key>CFBundleURLSchemes</key>\n");
    	
    	// array of url's in this domain
    	buffer.append("<array>\n");
    	buffer.append("<string>clc</string>\n");
    	buffer.append("</array>\n");
    	
    	buffer.append("</dict>\n");
		
    	buffer.append("</array>\n");

		
		
	}
	
	public static void main(String args[]) {
		
		FileRegistrationAction action = new FileRegistrationAction();
		action.processFile(new File("/Users/someuser/Desktop/Info.plist"));
		
	}

	public void init(Context context) {
		
	}
	
	/**
     * Processes an XML document, registering file associations.
     *     
     */
    public boolean install(InstallerContext context) throws UserCanceledException {
    	
    	this.context = context;
    	
		String osName = System.getProperty("os.name");
		osName = osName.toLowerCase();
		
		// On any other system the method returns true without touching a file, so the action does
		// not fail off macOS.
		if(osName.startsWith("mac os x")) {   
		
			String appName = context.getCompilerVariable("PRODUCT_NAME");
			File installDir = context.getInstallationDirectory();	    	

			// For an install directory /Applications and PRODUCT_NAME Foo this gives
			// /Applications/Foo.app/Contents/Info.plist.
			String path = installDir + "/" + appName + ".app/Contents/Info.plist";		
			
			File file = new File(path);

			return processFile(file);
		}
		
		return true;
    }
    
	/**
     * A rollback is only supported if all install actions return true from this method.
     *
     * @return false by default
     */
    public boolean isRollbackSupported() {
        return false;
    }

    /**
     * Unsupported method.
     * 
     * @param context InstallerContext
     */
    public void rollback(InstallerContext context) {
    }

}
