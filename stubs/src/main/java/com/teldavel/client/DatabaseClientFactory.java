package com.teldavel.client;

import com.teldavel.client.extra.httpclient.HttpClientConfigurator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/) for the TeldaVel client library: makes clients, and holds the configurators that are
 * applied to each new client's HttpClient.
 */
public class DatabaseClientFactory {

	private static final List<HttpClientConfigurator> configurators = new ArrayList<>();

	public enum Authentication {
		BASIC, DIGEST
	}

	public static void addConfigurator(HttpClientConfigurator configurator) {
		configurators.add(configurator);
	}

	/**
	 * The settings of one client; newClient may be called any number of times.
	 */
	public static class Bean {

		private String host;
		private int port;
		private String user;
		private String password;
		private Authentication authentication;

		public DatabaseClient newClient() {
			return new DatabaseClient(host, port, user, password, configurators);
		}

		public void setHost(String host) {
			this.host = host;
		}

		public void setPort(int port) {
			this.port = port;
		}

		public void setUser(String user) {
			this.user = user;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public Authentication getAuthentication() {
			return authentication;
		}

		public void setAuthentication(Authentication authentication) {
			this.authentication = authentication;
		}
	}
}
