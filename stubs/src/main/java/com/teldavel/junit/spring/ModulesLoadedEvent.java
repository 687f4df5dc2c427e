package com.teldavel.junit.spring;

import java.io.File;
import java.util.Set;

import org.springframework.context.ApplicationEvent;

/**
 * Stand-in (stubs/) for the TeldaVel test framework: published after modules are loaded into the
 * server, with the files just loaded.
 */
public class ModulesLoadedEvent extends ApplicationEvent {

	private final Set<File> loadedModules;

	public ModulesLoadedEvent(Object source, Set<File> loadedModules) {
		super(source);
		this.loadedModules = loadedModules;
	}

	public Set<File> getLoadedModules() {
		return loadedModules;
	}
}
