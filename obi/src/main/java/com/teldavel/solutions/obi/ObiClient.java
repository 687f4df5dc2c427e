/*
 * Fluent builder over a DatabaseClientFactory.Bean: host, port, user and password each set one
 * bean field and return this so calls chain, and connect then builds the client. configure is a
 * separate static helper that starts a Spring context from annotated configuration classes.
 */
package com.teldavel.solutions.obi;

import com.teldavel.client.DatabaseClient;
import com.teldavel.client.DatabaseClientFactory;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class ObiClient {

	private DatabaseClientFactory.Bean bean = new DatabaseClientFactory.Bean();

	public static ConfigurableApplicationContext configure(Class<?> annotatedClasses) {
		return new AnnotationConfigApplicationContext(annotatedClasses);
	}

	public DatabaseClient connect() {
		// Digest is applied only when no authentication was set, so a choice made through bean()
		// is kept.
		if (bean.getAuthentication() == null) {
			bean.setAuthentication(DatabaseClientFactory.Authentication.DIGEST);
		}
		return bean.newClient();
	}

	public ObiClient host(String host) {
		bean.setHost(host);
		return this;
	}

	public ObiClient port(int port) {
		bean.setPort(port);
		return this;
	}

	public ObiClient user(String user) {
		bean.setUser(user);
		return this;
	}

	public ObiClient password(String password) {
		bean.setPassword(password);
		return this;
	}

	public DatabaseClientFactory.Bean bean() {
		return bean;
	}
}
