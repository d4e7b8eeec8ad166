// Stands in for the product's API (com.zalvevio.api), which loads this code and is not built here.
package com.zalvevio.api.clc.framework.oshandlers;

/** Called by the product at start. */
public interface RunContextInitializer {
    void init();
}
