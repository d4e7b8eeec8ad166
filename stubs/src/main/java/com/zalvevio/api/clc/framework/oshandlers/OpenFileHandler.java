// Stands in for the product's API (com.zalvevio.api), which loads this code and is not built here:
// the product would open the file; this prints on standard output the path it was asked to open.
package com.zalvevio.api.clc.framework.oshandlers;

public class OpenFileHandler {

    public static void open(String path) {
        System.out.println(path);
    }
}
