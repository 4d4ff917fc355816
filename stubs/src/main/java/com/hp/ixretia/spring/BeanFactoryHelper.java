/*
 * Stand-in for the host's Spring helper (outside code that can't be had here): a counted holder of
 * one Spring application context. A context that holds a bean of this class (conf/configContext.xml
 * does) is the one held while it is open, so code running in a host shares the host's context.
 * Without one, the first use() loads configContext.xml from the host's configuration directory, the
 * system property wasp.db.config.dir (by default conf/, where the database layer reads database.xml),
 * and the last release() closes it again.
 */
package com.hp.ixretia.spring;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public final class BeanFactoryHelper implements ApplicationContextAware, DisposableBean {

    private static final String CONFIG_DIR_PROPERTY = "wasp.db.config.dir";
    private static final String CONTEXT_FILE = "configContext.xml";

    private static ApplicationContext context;
    private static ConfigurableApplicationContext opened;
    private static int users;

    private ApplicationContext own;

    public static synchronized void use() {
        if (context == null) {
            String dir = System.getProperty(CONFIG_DIR_PROPERTY, "conf");
            opened = new FileSystemXmlApplicationContext("file:" + dir + "/" + CONTEXT_FILE);
            context = opened;
        }
        users++;
    }

    public static synchronized Object getBean(String name) {
        if (context == null) {
            throw new IllegalStateException("BeanFactoryHelper.getBean(" + name + ") without use()");
        }
        return context.getBean(name);
    }

    public static synchronized void release() {
        if (users == 0) {
            throw new IllegalStateException("BeanFactoryHelper.release() without use()");
        }
        if (--users == 0 && opened != null) {
            ConfigurableApplicationContext closing = opened;
            opened = null;
            context = null;
            closing.close();
        }
    }

    public void setApplicationContext(ApplicationContext applicationContext) {
        synchronized (BeanFactoryHelper.class) {
            own = applicationContext;
            if (context == null) {
                context = applicationContext;
            }
        }
    }

    public void destroy() {
        synchronized (BeanFactoryHelper.class) {
            if (context == own) {
                context = null;
                opened = null;
            }
        }
    }
}
