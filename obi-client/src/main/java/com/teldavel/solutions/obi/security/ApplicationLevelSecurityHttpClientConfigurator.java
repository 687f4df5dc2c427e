package com.teldavel.solutions.obi.security;

import com.teldavel.client.DatabaseClientFactory;
import com.teldavel.client.extra.httpclient.HttpClientConfigurator;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;

/**
 * Adds a custom header to every request to TeldaVel, where the value of that header is a username 
 * for the current user. This username is taken from a Principal object present in 
 * Spring Security's SecurityContext.
 */
public class ApplicationLevelSecurityHttpClientConfigurator implements HttpClientConfigurator {

	private String usernameHeaderName = "OBP-USERNAME";
	
	private static boolean initialized = false;

	/**
	 * Adds this configurator to the DatabaseClientFactory only once for the application lifetime.
	 */
	public static void addToDatabaseClientFactory() {
		// The flag stops repeated calls from registering a second configurator, which would add
		// the username header twice to each request.
		if (!initialized) {
			DatabaseClientFactory.addConfigurator(new ApplicationLevelSecurityHttpClientConfigurator());
			initialized = true;
		}
	}
	
	@Override
	public void configure(HttpClient client) {
		// This cast only holds for an AbstractHttpClient; any other HttpClient throws
		// ClassCastException here.
		AbstractHttpClient ahc = (AbstractHttpClient) client;
		ahc.addRequestInterceptor(new HttpRequestInterceptor() {
			@Override
			public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
				// The user is looked up on every request, so the header names whoever is
				// authenticated when the request is sent.
				Authentication auth = SecurityContextHolder.getContext().getAuthentication();
				if (auth == null) {
					throw new IllegalStateException("Cannot connect to TeldaVel, no authenticated user present");
				}
				Object principal = auth.getPrincipal();
				String username = null;
				// Only a User or a String principal is accepted; any other type fails the request
				// instead of sending it without the header.
				if (principal instanceof User) {
					username = ((User)principal).getUsername();
				} else if (principal instanceof String) {
					username = (String)principal;
				} else {
					throw new IllegalStateException("Cannot connect to TeldaVel, expected authentication to contain a User object or a String");
				}
				request.addHeader(usernameHeaderName, username);
			}
		});
	}

	public void setUsernameHeaderName(String usernameHeaderName) {
		this.usernameHeaderName = usernameHeaderName;
	}
	
}
