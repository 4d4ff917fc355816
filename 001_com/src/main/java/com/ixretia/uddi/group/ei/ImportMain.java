package com.ixretia.uddi.group.ei;

import com.hp.ixretia.um.config.ConfigManager;
import com.hp.ixretia.um.l10n.L10nUserManagement;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.ixretia.getopt.manager.GetoptManager;
import org.ixretia.uddi.ClientException;
import org.ixretia.uddi.client.UDDIException;

/**
 * Import a Group into UDDI or command-line-interface for it.
 */
public class ImportMain {
    private String importPath;
    /**
     * Stays false unless the migrate option is given, and is passed to ImportImpl unchanged.
     */
    private Boolean migrate = false;
    
    /**
     * Empty constructor.
     * 
     */
    public ImportMain() {
        // do nothing
    }
    
    /**
     * Option error handler.
     *
     * @param getopt getopt constant.
     * @param optopt option value.
     */
    public void optionErrorHandler(int getopt, int optopt) {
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
     * Set import option value.
     *
     * @param arg path to input file.
     */
    public void optionImport(String arg) throws ClientException {
        importPath = arg;
    }  
    
    /**
     * Set migrate option value.
     *
     * @param arg no option argument.
     */
    public void optionMigrate(String arg) {
        // A flag option: arg is ignored and only its presence counts.
        migrate = true;
    }      
    
    /**
     * Import groups.
     *
     * @exception Exception in case of error.
     */
    private void execute() throws Exception {
        // Spring is started before ImportImpl is built and destroyed in finally, whatever the
        // outcome.
        com.ixretia.uddi.account.ei.ImportMain.initSpring();
        try {
            // Read as UTF-8, matching what ExportImpl writes.
            InputStreamReader in = new InputStreamReader(new FileInputStream(importPath), "UTF-8");
            try {
                ImportImpl importImpl = new ImportImpl(migrate);
                importImpl.importData(in);
            } finally {
                in.close();
            }
        } catch (ClientException e) {
            throw e;
        } catch (FileNotFoundException e) {
            throw new UDDIException(e);
        } catch (IOException e) {
            throw new UDDIException(e);
        } catch (Exception e) {
            throw new UDDIException(e);
        }finally {
            com.ixretia.uddi.account.ei.ImportMain.destroySpring();
        }  
    }
    
    /**
     * Display help.
     *
     * @param arg no option argument.
     */
    public void optionHelp(String arg) {
        System.err.println(new L10nUserManagement("GROUP_HELP_IMPORT"));
        System.exit(0);
    }
    
    /**
     * Main method.
     *
     * @param args args from command line.
     * @exception Exception in case of error.
     */
    public static void main(String[] args) throws Exception {
        Locale.setDefault(Locale.US);
        
        ImportMain main = new ImportMain();
        GetoptManager manager = new GetoptManager("ImportImpl", args, main, "optionErrorHandler");

        //parsing command line (- >= 2 and <= 5 options and values)
        if (args.length < 2 || args.length > 5) {
            // Fewer than 2 or more than 5 arguments prints help and exits with status 0.
            main.optionHelp(null);
        } else {
            manager.addOption("config-path", 1, "optionConfigPath");
            manager.addOption('c', 1, "optionConfigPath");
            manager.addOption("source-file", 2, "optionImport");
            manager.addOption('s', 2, "optionImport");
        
            manager.addOption("help", 0, "optionHelp");
            manager.addOption('h', 0, "optionHelp");
            
            manager.addOption("migrate", 0, "optionMigrate");
            manager.addOption('m', 0, "optionMigrate");
                           
            manager.process();
            
            // Without a source file only the help is printed.
            if (main.importPath == null) {
                main.optionHelp(null);
            }
            // With migrate set, each imported group is merged with the stored group of the same
            // name rather than saved as parsed.
            main.execute();
        }
    }
}
