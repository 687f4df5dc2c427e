package com.teldavel.solutions.obi.security;

import com.teldavel.client.DatabaseClient;
import com.teldavel.client.helper.DatabaseClientConfig;
import com.teldavel.client.helper.DatabaseClientProvider;
import com.teldavel.client.spring.DatabaseClientManager;
import com.teldavel.client.helper.LoggingObject;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;

/**
 * A DatabaseClientProvider implementation that creates a unique DatabaseClientManager for each
 * authenticated user. 
 */
public class SpringSecurityDatabaseClientProvider extends LoggingObject implements DatabaseClientProvider, DisposableBean {

	private Map<String,DatabaseClientManager> managerCache = new HashMap<>();
	
	private DatabaseClientConfig databaseClientConfig;
	
	public synchronized DatabaseClient getDatabaseClient() {
		User user = getCurrentUser();
		String username = user.getUsername();
		// One manager is kept per username and reused until destroy() runs; calls are synchronized so
		// concurrent requests share the cache safely.
		if (managerCache.containsKey(username)) {
			return managerCache.get(username).getObject();
		}
		DatabaseClientManager mgr = new DatabaseClientManager();
		mgr.setConfig(buildUserBasedConfig(user));
		// The client is built before caching, so if building fails nothing is cached and the next
		// call tries again.
		DatabaseClient client = mgr.getObject();
		managerCache.put(username, mgr);
		return client;
	}
	
	/**
	 * Returns the configured DatabaseClientConfig; subclasses may override this method to build a 
	 * DatabaseClientConfig based on the username of the given user.
	 */
	protected DatabaseClientConfig buildUserBasedConfig(User user) {
		// By default every user gets this same config; users differ only as cache keys.
		return this.databaseClientConfig;
	}
	
	/**
	 * By default, this gets the authenticated user from a Spring Security SecurityContext.
	 */
	protected User getCurrentUser() {
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		if (auth != null) {
			Object principal = auth.getPrincipal();
			// A String principal is rejected here, unlike in the header configurator.
			if (principal != null && principal instanceof User) {
				return (User)principal;
			}
		}
		throw new RuntimeException("Unable to connect to database, no authenticated user found");
	}

	@Override
	public synchronized void destroy() throws Exception {
		// A failure destroying one manager is logged and the remaining managers are still
		// destroyed.
		for (DatabaseClientManager mgr : managerCache.values()) {
			try {
				mgr.destroy();
			} catch (Exception e) {
				this.logger.warn("Unable to destroy DatabaseClientManager: " + e.getMessage(), e);
			}
		}
	}

	@Autowired
	public void setDatabaseClientConfig(DatabaseClientConfig databaseClientConfig) {
		this.databaseClientConfig = databaseClientConfig;
	}

}
