// Stands in for the product's program information (com.zalvevio.api), which loads this code and is
// not built here: the product's values are read from the system properties that the README names.
package com.zalvevio.api.base.framework;

public class ProgramInfo {

    public static String getProductName() {
        return System.getProperty("zalvevio.productName");
    }

    public static String getProductId() {
        return System.getProperty("zalvevio.productId");
    }

    public static String getMajorVersion() {
        return System.getProperty("zalvevio.majorVersion");
    }
}
