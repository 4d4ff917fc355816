/*
 * Command-line entry for importing accounts from a UTF-8 file: GetoptManager calls back into this
 * object to record the config directory and the source path. execute then starts Spring, runs
 * ImportImpl.importData and releases Spring. ExportMain also uses the static initSpring and
 * destroySpring.
 */
package com.ixretia.uddi.account.ei;

import com.hp.ixretia.um.config.ConfigManager;
import com.hp.ixretia.um.l10n.L10nUserManagement;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.ixretia.getopt.manager.GetoptManager;
import org.ixretia.uddi.ClientException;
import org.ixretia.uddi.client.UDDIException;

public class ImportMain {

    private boolean lmCheck = false;
    private String importPath;
    static Log log = LogFactory.getLog(ImportMain.class.getName());

    /**
     * Invoked by GetoptManager on an invalid option; it exits with status -1.
     */
    public void optionErrorHandler(int code, int arg) {
        System.exit(-1);
    }

    public void optionConfigPath(String arg) throws ClientException {
        XmlBeanFactory beanFactory = new XmlBeanFactory(new FileSystemResource(arg + "/configContext.xml"));
        ConfigManager.getInstance().setXmlBeansFactory(beanFactory);
    }

    public void optionMode(String arg) {
        lmCheck = true;
    }

    public void optionImport(String arg) throws ClientException {
        importPath = arg;
    }

    /**
     * destroySpring sits in the outermost finally, so Spring is released even when the file cannot
     * be opened; a UDDIException passes through unchanged, while I/O errors, including a missing
     * file, are wrapped in one.
     */
    public void execute() throws Exception {
        initSpring();
        try {
            InputStreamReader reader = new InputStreamReader(new FileInputStream(importPath), "UTF-8");
            try {
                ImportImpl importImpl = new ImportImpl(lmCheck);
                importImpl.importData(reader);
            } finally {
                // Closing the reader also closes the underlying FileInputStream.
                reader.close();
            }
        } catch (UDDIException e) {
            throw e;
        } catch (FileNotFoundException e) {
            throw new UDDIException(e);
        } catch (IOException e) {
            throw new UDDIException(e);
        } finally {
            destroySpring();
        }
    }

    /**
     * Uses reflection, so the tool still runs without the Spring helper class, in which case it
     * does nothing. Otherwise it calls the helper's static use() and then
     * getBean("um-config_manager"), and any failure there is logged and rethrown unchecked.
     */
    public static void initSpring() {
        Class spring;
        try {
            spring = Class.forName("com.hp.ixretia.spring.BeanFactoryHelper");
        } catch (ClassNotFoundException e) {
            return; // no Spring helper available
        }

        try {
            Method use = spring.getMethod("use");
            use.invoke(null);
            Method getBean = spring.getMethod("getBean", new Class[]{String.class});
            getBean.invoke(null, new Object[]{"um-config_manager"});
        } catch (Exception e) {
            log.error(new L10nUserManagement("IMPORT_EXPORT_FAILURE"), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Mirrors initSpring: it calls the helper's static release() when the class is present and
     * wraps any failure the same way.
     */
    public static void destroySpring() {
        Class spring;
        try {
            spring = Class.forName("com.hp.ixretia.spring.BeanFactoryHelper");
        } catch (ClassNotFoundException e) {
            return; // no Spring helper available
        }

        try {
            Method release = spring.getMethod("release");
            release.invoke(null);
        } catch (Exception e) {
            log.error(new L10nUserManagement("IMPORT_EXPORT_FAILURE"), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Prints localized help to standard error and exits with status 0, so main never reaches
     * execute after it.
     */
    public void optionHelp(String arg) {
        System.err.println(new L10nUserManagement("ACCOUNT_HELP_IMPORT"));
        System.exit(0);
    }

    public static void main(String[] args) throws Exception {

        // The default locale is forced to US before option parsing and the import run.
        if (Locale.US != Locale.getDefault()) {
            Locale.setDefault(Locale.US);
        }

        ImportMain main = new ImportMain();

        GetoptManager goptManager = new GetoptManager("ImportImpl", args, main, "optionErrorHandler");
        // Accepts one or two options, each with a value, e.g. "-c conf -s in.xml"; any other
        // argument count prints help.
        if (args.length == 2 || args.length == 4) {
            goptManager.addOption("config-path", 1, "optionConfigPath");
            goptManager.addOption('c', 1, "optionConfigPath");
            goptManager.addOption("source-file", 2, "optionImport");
            goptManager.addOption('s', 2, "optionImport");
            goptManager.addOption("help", 0, "optionHelp");
            goptManager.addOption('h', 0, "optionHelp");
            goptManager.process();
            // without a source file there is nothing to import: the help is shown
            if (main.importPath == null) {
                main.optionHelp(null);
            }
            main.execute();
        } else {
            main.optionHelp(null);
        }

    }

}
