package com.teldavel.junit;

import com.rjrudin.teldavel.client.ResourceManagerSupport;
import com.rjrudin.teldavel.xcc.XccTemplate;
import com.teldavel.client.DatabaseClient;
import com.teldavel.client.helper.DatabaseClientProvider;

import org.junit.Assert;

/**
 * Stand-in (stubs/) for the TeldaVel test framework: the base of test helpers, which share the test's
 * namespaces, client provider and XCC template with the helpers and resources they make.
 */
public class BaseTestHelper extends Assert {

	private NamespaceProvider namespaceProvider;
	private DatabaseClientProvider clientProvider;
	private XccTemplate xccTemplate;

	public void initialize(NamespaceProvider namespaceProvider, DatabaseClientProvider clientProvider, XccTemplate xccTemplate) {
		this.namespaceProvider = namespaceProvider;
		this.clientProvider = clientProvider;
		this.xccTemplate = xccTemplate;
	}

	public <T extends BaseTestHelper> T newHelper(Class<T> type) {
		T helper = newInstance(type);
		helper.initialize(namespaceProvider, clientProvider, xccTemplate);
		return helper;
	}

	public <T extends ResourceManagerSupport> T newResource(Class<T> type) {
		T resource = newInstance(type);
		resource.setDatabaseClient(getClient());
		return resource;
	}

	private static <T> T newInstance(Class<T> type) {
		try {
			return type.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public Fragment parse(String xml) {
		return new Fragment(xml, namespaceProvider.getNamespaces());
	}

	public XccTemplate getXccTemplate() {
		return xccTemplate;
	}

	public DatabaseClient getClient() {
		return clientProvider.getDatabaseClient();
	}

	protected String format(String format, Object... args) {
		return String.format(format, args);
	}
}
