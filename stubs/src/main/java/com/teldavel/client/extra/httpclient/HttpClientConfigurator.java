package com.teldavel.client.extra.httpclient;

import org.apache.http.client.HttpClient;

/**
 * Stand-in (stubs/) for the TeldaVel client library: changes the HttpClient of each new client.
 */
public interface HttpClientConfigurator {

	void configure(HttpClient client);
}
