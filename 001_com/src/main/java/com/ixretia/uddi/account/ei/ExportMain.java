/*
 * Command-line entry for exporting accounts to a file: GetoptManager calls back into this object
 * by method name, Spring is started and released through ImportMain's helpers, and ExportImpl
 * writes the file.
 */
package com.ixretia.uddi.account.ei;

import com.hp.ixretia.um.config.ConfigManager;
import com.hp.ixretia.um.l10n.L10nUserManagement;

import java.util.Locale;

import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.ixretia.getopt.manager.GetoptManager;
import org.ixretia.uddi.ClientException;
import org.ixretia.uddi.client.UDDIException;

public class ExportMain {

    private String exportPath;

    /**
     * Registered with GetoptManager as the handler for invalid options; it ends the JVM with exit
     * status -1.
     */
    public void optionErrorHandler(int code, int arg) {
        System.exit(-1);
    }

    /**
     * Loads configContext.xml from the given directory into a Spring bean factory and installs it
     * in ConfigManager; this runs during option processing, before Spring is started and the
     * export runs.
     */
    public void optionConfigPath(String arg) throws UDDIException {
        XmlBeanFactory beanFactory = new XmlBeanFactory(new FileSystemResource(arg + "/configContext.xml"));
        ConfigManager.getInstance().setXmlBeansFactory(beanFactory);
    }

    public void optionExport(String arg) throws ClientException {
        exportPath = arg;
    }

    public void optionHelp(String arg) {
        System.err.println(new L10nUserManagement("ACCOUNT_HELP_EXPORT"));
        System.exit(0);
    }

    public static void main(String args[]) throws Exception {

        if (Locale.US != Locale.getDefault()) {
            Locale.setDefault(Locale.US);
        }
        ExportMain main = new ExportMain();
        GetoptManager goptManager = new GetoptManager("exportImpl", args, main, "optionErrorHandler");
        // Accepts one or two options, each with a value, e.g. "-c conf -t out.xml" is four
        // arguments; any other count, including a bare "-h", prints help.
        if (args.length == 4 || args.length == 2) {
            goptManager.addOption("config-path", 1, "optionConfigPath");
            goptManager.addOption('c', 1, "optionConfigPath");
            goptManager.addOption("target-file", 2, "optionExport");
            goptManager.addOption('t', 2, "optionExport");
            goptManager.addOption("help", 0, "optionHelp");
            goptManager.addOption('h', 0, "optionHelp");
            goptManager.process();
            // without a target file there is nothing to export: the help is shown
            if (main.exportPath == null) {
                main.optionHelp(null);
            }
            // Spring is released in the finally block even if the export throws.
            ImportMain.initSpring();
            try {
                main.execute();
            } finally {
                ImportMain.destroySpring();
            }
        } else {
            main.optionHelp(null);
        }
    }

    private void execute() throws Exception {
        ExportImpl impl = new ExportImpl();
        impl.exportData(exportPath);
    }

}
