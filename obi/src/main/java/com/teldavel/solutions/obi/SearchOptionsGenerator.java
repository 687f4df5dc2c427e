/*
 * Listens for ModulesLoadedEvent and regenerates search options when any loaded file lies inside
 * an ext/obi/object-def directory or has the stylesheet name in its path. Regeneration builds a
 * new ObjectDefManager on a client from the injected provider, so the provider must be set, by
 * autowiring or the setter, before events arrive.
 */
package com.teldavel.solutions.obi;

import com.teldavel.client.helper.DatabaseClientProvider;
import com.teldavel.client.helper.LoggingObject;
import com.teldavel.junit.spring.ModulesLoadedEvent;
import com.teldavel.solutions.obi.resource.ObjectDefManager;

import java.io.File;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;

/**
 * Generates search options from the object definitions anytime an object-def module (or the
 * object-def-to-options stylesheet) is loaded.
 */
public class SearchOptionsGenerator extends LoggingObject implements ApplicationListener<ModulesLoadedEvent> {

    @Autowired
    private DatabaseClientProvider clientProvider;

    @Override
    public void onApplicationEvent(ModulesLoadedEvent event) {
        Set<File> modules = event.getLoadedModules();
        String loadedModuleName = null;

        // Built with File.separator so it matches the platform's paths, for example
        // "/ext/obi/object-def/" on Unix; the trailing separator means a file must sit inside that
        // directory.
        String objectDefIndicator = File.separator + "ext" + File.separator + "obi" + File.separator + "object-def" + File.separator;

        for (File f : modules) {
            // The first match ends the scan; its name is used only in the log, so options are
            // generated once per event however many files match.
            if (f.getAbsolutePath().contains(objectDefIndicator) || f.getAbsolutePath().contains("object-def-to-options.xsl")) {
                loadedModuleName = f.getName();
                break;
            }
        }

        // An empty set or no match leaves the options unchanged.
        if (loadedModuleName != null) {
            logger.info("The module " + loadedModuleName + " was loaded, so generating search options...");
            this.generateSearchOptionsFromObjectDefinitions();
        }
    }

    public void generateSearchOptionsFromObjectDefinitions() {
        new ObjectDefManager(clientProvider.getDatabaseClient()).generateOptions();
        logger.info("Done generating search options");
    }

    public void setClientProvider(DatabaseClientProvider clientProvider) {
        this.clientProvider = clientProvider;
    }
}
