package com.teldavel.client.helper;

/**
 * Stand-in (stubs/) for the TeldaVel client library: where a client connects, and as whom.
 */
public class DatabaseClientConfig {

	private final String host;
	private final int port;
	private final String username;
	private final String password;

	public DatabaseClientConfig(String host, int port, String username, String password) {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
