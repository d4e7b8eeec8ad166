// Stands in for the product's platform API (com.zalvevio.api), which loads this code and is not built here.
package com.zalvevio.api.base.tools;

public enum Platform {
    WINDOWS, OTHER;

    public static Platform getCurrentPlatform() {
        return System.getProperty("os.name").startsWith("Windows") ? WINDOWS : OTHER;
    }
}
