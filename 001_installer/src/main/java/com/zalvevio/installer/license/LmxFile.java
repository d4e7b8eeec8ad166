/*
 * Parses a license file once, in the constructor, into features keyed by lowercased name. A line
 * containing FEATURE opens a block whose lines, up to a lone closing brace or end of file, fill
 * one LmxFileFeature; quoted LICENSEE and COMMENT values come from getFieldValue, which may read
 * more lines from the same reader. The file-level evaluation flags become true when any feature
 * has them.
 */
package com.zalvevio.installer.license;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LmxFile {

   private String path;
   /**
    * Keyed by lowercased name, so getFeature and containsFeature need lowercase input; a repeated
    * name replaces the earlier feature.
    */
   private Map features;
   
   private boolean evaluation = false;
   private boolean extendedEvaluation = false;
   

   public LmxFile (File f) throws IOException {

      path = f.getAbsolutePath();
      features = new HashMap();

      BufferedReader reader = new BufferedReader(new FileReader(f));
      String line;

      while((line = reader.readLine())!=null) {

         if(line.indexOf("FEATURE")!=-1) {

            String featureName = line.substring(line.indexOf(" ")+1).trim().toLowerCase();
            LmxFileFeature feature = new LmxFileFeature(featureName);

            while((line=reader.readLine())!=null) {

               String content = line.trim();
               if(content.equals("}")) {

                  // end of feature
                  break;

               }
               if(content.indexOf("VENDOR")!=-1) {

                  // Values start two characters past the equals sign, so VENDOR = x yields x.
                  feature.setVendor(content.substring(content.indexOf("=") + 2));

               }
               if(content.indexOf("VERSION")!=-1) {

                  String version = content.substring(content.indexOf("=")+2);

                  try {

                     // VERSION = 3.2 gives major 3 and minor 2; a part that fails to parse is only
                     // printed and stays 0.
                     feature.setMajorVersion(Integer.parseInt(version.substring(0,version.indexOf("."))));
                     feature.setMinorVersion(Integer.parseInt(version.substring(version.indexOf(".")+1,version.length())));

                  } catch(Exception e) {
                     e.printStackTrace();  
                  }

               }
               if(content.startsWith("END")) {

                  String expireDate = content.substring(content.indexOf("=")+2);

                  try{

                     SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                     // An unparsable yyyy-MM-dd date leaves the end null, which isValidForDate
                     // treats as no expiry.
                     Date endDate = format.parse(expireDate);
                     feature.setEnd(endDate);

                  } catch(Exception e) {
                     e.printStackTrace();
                  }


               }
               if(content.indexOf("LICENSEE")!=-1) {

                  feature.setLicensee(getFieldValue(content,reader));

               }
               if(content.indexOf("COMMENT")!=-1) {

                  feature.setComment(getFieldValue(content,reader));

               }

            }

            // The flags are never cleared, so one evaluation feature marks the whole file.
            if(feature.isEvaluation()) {
               this.evaluation = true;
            }
            
            if(feature.isExtendedEvaluation()) {   
               this.extendedEvaluation = true;
            }
            
            features.put(featureName,feature);

         }
      }
      reader.close();
   }

   /**
    * Takes the text between the first and last double quote; a trailing backslash appends the next
    * line's value, so "a" \ followed by "b" gives ab. Any failure, including end of file, yields
    * an empty piece.
    */
   private String getFieldValue(String content, BufferedReader reader) {

      try {

         String field = "";
         field = content.substring(content.indexOf("\"")+1, content.lastIndexOf("\""));

         if(content.endsWith("\\")) {

            // a trailing backslash continues the value on the next line
            return field+getFieldValue(reader.readLine(),reader);

         } else {

            return field;
         }

      } catch(Exception e) {

      }

      return "";
   }

   public String getPath() {
      return path;
   }

   public LmxFileFeature getFeature(String featureName) {
      return (LmxFileFeature)features.get(featureName);
   }

   public boolean containsFeature (String featureName) {
      return features.containsKey(featureName);
   }


   public Collection getFeatures() {
      return features.values();
   }

 

   public boolean isEvaluation() {
      return evaluation;
   }

   public boolean isExtendedEvaluation() {
      return extendedEvaluation;
   }

   @Override
   public String toString() {

      return path;

   }

}
