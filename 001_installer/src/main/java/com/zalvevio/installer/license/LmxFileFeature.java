/*
 * Holds one parsed license feature and answers whether it covers a given version and date. Most
 * fields are plain setters filled by the parser; setComment also reads the evaluation type and
 * order id out of the comment text.
 */
package com.zalvevio.installer.license;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * Class describing a single feature in a license file
 */
public class LmxFileFeature {

   // The feature name
   private String feature;
   private int majorVersion;
   private int minorVersion;
   private String licensee;

   private String vendor;
   private Date end;
   private String start;

   private String Comment;

   private boolean evaluation = false;
   private boolean extendedEvaluation = false;
   /**
    * Empty until a comment carries an id= token, so getLicenseOrderId returns empty rather than
    * null by default.
    */
   private String orderId = "";


   public LmxFileFeature(String feature) {
      this.feature = feature;
   }

   public String getLicensee() {
      return licensee;
   }

   public void setLicensee(String licensee) {
      this.licensee = licensee;
   }

   public String getVendor() {
      return vendor;
   }

   public void setVendor(String vendor) {
      this.vendor = vendor;
   }



   public Date getEnd() {
      return end;
   }

   public void setEnd(Date end) {
      this.end = end;
   }

   public String getStart() {
      return start;
   }

   public void setStart(String start) {
      this.start = start;
   }


   public String getComment() {
      return Comment;
   }

   public void setComment(String comment) {

      Comment = comment;

      // Tokens are pipe-separated and trimmed: type=evaluation|id=A7 sets evaluation and order id
      // A7. Flags are only ever set, so a later comment without them keeps earlier ones.
      StringTokenizer t = new StringTokenizer(comment,"|");
      while(t.hasMoreTokens()) {

         String token = t.nextToken().trim();

         if(token.equals("type=evaluation")) {

            this.evaluation = true;

         }

         if(token.equals("type=extended evaluation")) {

            this.extendedEvaluation = true;
         }

         if(token.startsWith("id=")) {

            // Everything after the first equals sign is kept, so id=a=b gives a=b.
            this.orderId = token.substring(token.indexOf("=")+1,token.length());

         }

      }

   }

   public String getFeature() {
      return feature;
   }

   public int getMajorVersion() {
      return majorVersion;
   }

   public void setMajorVersion(int majorVersion) {
      this.majorVersion = majorVersion;
   }

   public int getMinorVersion() {
      return minorVersion;
   }

   public void setMinorVersion(int minorVersion) {
      this.minorVersion = minorVersion;
   }

   public boolean isValidForVersion(int majorVersion, int minorVersion) {

      // Each part is compared on its own: a feature at 3.2 accepts 3.1 and 2.0.
      if(majorVersion<=this.majorVersion && minorVersion <= this.minorVersion) {
         return true;
      } else {
         return false;
      }

   }

   public boolean isValidForDate(Date d) {

      // No end date means no expiry; otherwise the end must be strictly after d, so a check at the
      // exact end instant fails.
      if(end == null) {
         return true;
      } else if(end.after(d)) {
         return true;
      }

      return false;
   }

   public boolean isEvaluation() {
      return evaluation;
   }

   public boolean isExtendedEvaluation() {
      return extendedEvaluation;
   }

   public String getLicenseOrderId() {
      return orderId;
   }

  
}
