/*
 * Checks how clients are built and authenticated, and how SpringSecurityDatabaseClientProvider
 * keeps one client per signed-in user and releases them on destroy. It also checks how the
 * signed-in principal names the user on each request. Tests switch principals with signIn and
 * restore the tester with signInTester before later checks.
 */
package com.teldavel.solutions.obi;

import com.teldavel.client.DatabaseClient;
import com.teldavel.client.DatabaseClientFactory;
import com.teldavel.client.helper.DatabaseClientConfig;
import com.teldavel.client.helper.DatabaseClientProvider;
import com.teldavel.solutions.obi.resource.SourceManager;
import com.teldavel.solutions.obi.security.SpringSecurityDatabaseClientProvider;
import com.teldavel.solutions.obi.service.SearchService;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.security.core.userdetails.User;

/**
 * Connecting, the per-user client provider and the user header.
 */
public class SecurityAndConnectionTest extends StandInTest {

	/**
	 * Host, port and credentials come from the application context's client config, so every
	 * ObiClient connects to the test database.
	 */
	private DatabaseClient connect(ObiClient obiClient) {
		DatabaseClientConfig config = getApplicationContext().getBean(DatabaseClientConfig.class);
		return obiClient.host(config.getHost()).port(config.getPort()).user(config.getUsername()).password(config.getPassword()).connect();
	}

	private String createSource(DatabaseClient client, String title) {
		SourceManager mgr = new SourceManager();
		mgr.setDatabaseClient(client);
		return mgr.createSource(title);
	}

	@Test
	public void connectAndConfigure() {
		ObiClient digest = new ObiClient();
		sourceHelper.parse(createSource(connect(digest), "Connected")).assertTitle("Connected");
		// With no setup, ObiClient must use digest authentication, and BASIC set on its bean must
		// still hold after connect.
		assertEquals(DatabaseClientFactory.Authentication.DIGEST, digest.bean().getAuthentication());

		ObiClient basic = new ObiClient();
		basic.bean().setAuthentication(DatabaseClientFactory.Authentication.BASIC);
		connect(basic);
		assertEquals(DatabaseClientFactory.Authentication.BASIC, basic.bean().getAuthentication());

		// try-with-resources closes the context, and its client provider must be the per-user
		// Spring Security one.
		try (ConfigurableApplicationContext context = ObiClient.configure(ObiTestConfig.class)) {
			assertNotNull(context.getBean(SearchService.class));
			assertTrue(context.getBean(DatabaseClientProvider.class) instanceof SpringSecurityDatabaseClientProvider);
		}
	}

	@Test
	public void oneClientPerSignedInUser() throws Exception {
		SpringSecurityDatabaseClientProvider provider = new SpringSecurityDatabaseClientProvider();
		provider.setDatabaseClientConfig(getApplicationContext().getBean(DatabaseClientConfig.class));
		DatabaseClient janes = provider.getDatabaseClient();
		// Repeated calls for the same user must return the same client, and a different user must
		// get a different one.
		assertSame(janes, provider.getDatabaseClient());

		signIn(new User("other", "password", Collections.emptyList()));
		assertNotSame(janes, provider.getDatabaseClient());

		// Neither a null principal nor a plain String counts as a User, so the provider must
		// refuse both.
		for (Object principal : new Object[] { null, "a string" }) {
			signIn(principal);
			try {
				provider.getDatabaseClient();
				fail("Expected no client without a User");
			} catch (RuntimeException expected) {
				assertTrue(expected.getMessage().contains("no authenticated user"));
			}
		}

		signInTester();
		// destroy releases the cached clients, so the earlier client must fail with
		// IllegalStateException.
		provider.destroy();
		try {
			createSource(janes, "After destroy");
			fail("Expected a released client to fail");
		} catch (IllegalStateException expected) {
		}

		// A sleep while the config is built holds every thread between the cache check and the put.
		User user = new User("concurrent", "password", Collections.emptyList());
		// Every thread gets the same user, so all eight calls ask for one cache entry.
		SpringSecurityDatabaseClientProvider shared = new SpringSecurityDatabaseClientProvider() {
			@Override
			protected User getCurrentUser() {
				return user;
			}

			@Override
			protected DatabaseClientConfig buildUserBasedConfig(User user) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return super.buildUserBasedConfig(user);
			}
		};
		shared.setDatabaseClientConfig(getApplicationContext().getBean(DatabaseClientConfig.class));
		ExecutorService pool = Executors.newFixedThreadPool(8);
		Set<DatabaseClient> clients = new HashSet<>();
		for (Future<DatabaseClient> client : pool.invokeAll(Collections.nCopies(8, (Callable<DatabaseClient>) shared::getDatabaseClient))) {
			clients.add(client.get());
		}
		pool.shutdown();
		// A set holding one client shows that every concurrent first call got the same instance.
		assertEquals("Concurrent first calls share one client", 1, clients.size());
		shared.destroy();
	}

	@Test
	public void everyRequestNamesTheSignedInUser() {
		// Requests made through the helpers must record the signed-in tester as both creator and
		// last updater.
		sourceHelper.parse(createSource()).assertElementExists("/node()/obi:metadata[@createdBy = 'jane.tester' and @lastUpdatedBy = 'jane.tester']");

		DatabaseClient client = connect(new ObiClient());
		// Unlike the provider, the user header accepts a String principal, which must be recorded
		// as the creator.
		signIn("sam");
		String sourceId = createSource(client, "By a String principal");
		// The tester is signed back in before the check reads the source.
		signInTester();
		sourceHelper.parse(sourceId).assertElementExists("/node()/obi:metadata[@createdBy = 'sam']");

		// A null or Integer principal must make the request fail with IllegalStateException.
		for (Object principal : new Object[] { null, 42 }) {
			signIn(principal);
			try {
				createSource(client, "Refused");
				fail("Expected the request to fail");
			} catch (IllegalStateException expected) {
				assertTrue(expected.getMessage().startsWith("Cannot connect to TeldaVel"));
			}
		}
	}
}
