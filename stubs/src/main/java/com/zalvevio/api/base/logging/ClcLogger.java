// Stands in for the product's logging API (com.zalvevio.api), which loads this code and is not built here.
package com.zalvevio.api.base.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Log categories; each logs through slf4j under its own name. */
public enum ClcLogger {
    LifeCycle;

    public void info(String message) {
        LoggerFactory.getLogger(name()).info(message);
    }

    public static Logger getLogger(ClcLogger category, Class<?> type) {
        return LoggerFactory.getLogger(category.name() + "." + type.getName());
    }
}
