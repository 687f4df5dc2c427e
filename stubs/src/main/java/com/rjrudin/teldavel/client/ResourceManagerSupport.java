package com.rjrudin.teldavel.client;

import com.teldavel.client.DatabaseClient;
import com.teldavel.client.io.Handle;
import com.teldavel.client.util.RequestParameters;

/**
 * Stand-in (stubs/) for the TeldaVel client library: the base of a manager for one resource extension
 * of the server, reached at /resources/{name}.
 */
public abstract class ResourceManagerSupport {

	private DatabaseClient client;

	protected abstract String getResourceName();

	public void setDatabaseClient(DatabaseClient client) {
		this.client = client;
	}

	public DatabaseClient getClient() {
		return client;
	}

	protected Services getServices() {
		return new Services();
	}

	/**
	 * Each method sends one request to the resource and returns the output handle, filled.
	 */
	public class Services {

		public <T extends Handle> T get(RequestParameters params, T output) {
			return client.send("GET", "/resources/" + getResourceName(), params, null, output);
		}

		public <T extends Handle> T post(RequestParameters params, Handle input, T output) {
			return client.send("POST", "/resources/" + getResourceName(), params, input, output);
		}

		public <T extends Handle> T delete(RequestParameters params, T output) {
			return client.send("DELETE", "/resources/" + getResourceName(), params, null, output);
		}
	}
}
