package com.ixretia.uddi.group.ei;

import com.hp.ixretia.um.config.ConfigManager;
import com.hp.ixretia.um.l10n.L10nUserManagement;

import java.util.Locale;

import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.ixretia.getopt.manager.GetoptManager;
import org.ixretia.uddi.ClientException;

/**
 * Export groups from UDDI into a file, command-line-interface for it.
 */
public class ExportMain {
    private String exportPath;
    
    /**
     * Empty constructor.
     * 
     */
    public ExportMain() {
        // do nothing
    }

    /**
     * Option error handler.
     *
     * @param getopt getopt constant.
     * @param optopt option value.
     */
    public void optionErrorHandler(int getopt, int optopt) {
        // Any option parsing error ends the process with status -1 and prints no message.
        System.exit(-1);
    }

    /**
     * Set config-path option value.
     *
     * @param arg path to configContext.xml.
     */
    public void optionConfigPath(String arg) throws ClientException {
        // arg names a directory and the file name is appended to it, so "/conf" reads
        // "/conf/configContext.xml".
        XmlBeanFactory beanFactory = new XmlBeanFactory(new FileSystemResource(arg+"/configContext.xml"));
        
        ConfigManager.getInstance().setXmlBeansFactory(beanFactory);
    }
    
    /**
     * Set export option value.
     *
     * @param arg path to export file. 
     */
    public void optionExport(String arg) throws ClientException {
        exportPath = arg;
    }  
    
    /**
     * Export groups.
     *
     * @exception Exception in case of error.
     */
    private void execute() throws Exception {
        // Spring is started through the account module's ImportMain. It is always destroyed in
        // finally, even when the export throws.
        com.ixretia.uddi.account.ei.ImportMain.initSpring();
        try {
            ExportImpl export = new ExportImpl();
            export.exportData(exportPath);                   
        } finally {
            com.ixretia.uddi.account.ei.ImportMain.destroySpring();
        }    
    }
    
    /**
     * Display help.
     *
     * @param arg no option argument.
     */
    public void optionHelp(String arg) {
        System.err.println(new L10nUserManagement("GROUP_HELP_EXPORT"));
        // Exits with status 0 right after printing, so no later option handler or execute runs.
        System.exit(0);
    }
    
    /**
     * Main method.
     *
     * @param args args from command line.
     * @exception Exception in case of error.
     */
    public static void main(String[] args) throws Exception {
        // Fixes the JVM default locale before any localized text is built.
        Locale.setDefault(Locale.US);
        
        ExportMain main = new ExportMain();
        GetoptManager manager = new GetoptManager("exportImpl", args, main, "optionErrorHandler");      

        // Only 2 or 4 arguments pass: one or two options, each followed by its value. Any other
        // count prints help and exits.
        if ((args.length != 4) && (args.length != 2)) {
            main.optionHelp(null);
        } else {
            manager.addOption("config-path", 1, "optionConfigPath");
            manager.addOption('c', 1, "optionConfigPath");
            manager.addOption("target-file", 2, "optionExport");
            manager.addOption('t', 2, "optionExport");
        
            manager.addOption("help", 0, "optionHelp");
            manager.addOption('h', 0, "optionHelp");
                           
            manager.process();   
            
            // Without a target file only the help is printed.
            if (main.exportPath == null) {
                main.optionHelp(null);
            }
            // Runs only after process has passed every option to its handler.
            main.execute();
        }
    }
}
