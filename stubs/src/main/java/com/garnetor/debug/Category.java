/*
 * Stand-in for the maker's logging category (outside code that can't be had here).
 * It hands every call on to commons-logging.
 */
package com.garnetor.debug;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Category {

    private final Log log;

    private Category(String name) {
        log = LogFactory.getLog(name);
    }

    public static Category getCategory(String name) {
        return new Category(name);
    }

    public void debug(Object message) {
        log.debug(message);
    }

    public void debug(Object message, Throwable t) {
        log.debug(message, t);
    }

    public void info(Object message) {
        log.info(message);
    }

    public void info(Object message, Throwable t) {
        log.info(message, t);
    }

    public void warn(Object message) {
        log.warn(message);
    }

    public void warn(Object message, Throwable t) {
        log.warn(message, t);
    }

    public void error(Object message) {
        log.error(message);
    }

    public void error(Object message, Throwable t) {
        log.error(message, t);
    }
}
