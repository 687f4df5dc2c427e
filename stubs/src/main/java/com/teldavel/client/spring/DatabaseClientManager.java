package com.teldavel.client.spring;

import com.teldavel.client.DatabaseClient;
import com.teldavel.client.DatabaseClientFactory;
import com.teldavel.client.helper.DatabaseClientConfig;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;

/**
 * Stand-in (stubs/) for the TeldaVel client library: makes one client from a config on the first call,
 * and releases it when destroyed.
 */
public class DatabaseClientManager implements FactoryBean<DatabaseClient>, DisposableBean {

	private DatabaseClientConfig config;
	private DatabaseClient client;

	@Override
	public DatabaseClient getObject() {
		if (client == null) {
			DatabaseClientFactory.Bean bean = new DatabaseClientFactory.Bean();
			bean.setHost(config.getHost());
			bean.setPort(config.getPort());
			bean.setUser(config.getUsername());
			bean.setPassword(config.getPassword());
			client = bean.newClient();
		}
		return client;
	}

	@Override
	public Class<?> getObjectType() {
		return DatabaseClient.class;
	}

	@Override
	public void destroy() {
		if (client != null) {
			client.release();
		}
	}

	public void setConfig(DatabaseClientConfig config) {
		this.config = config;
	}
}
