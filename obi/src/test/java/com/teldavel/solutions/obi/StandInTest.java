package com.teldavel.solutions.obi;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.teldavel.client.helper.ClientHelper;
import com.teldavel.server.TeldaVelServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.BeforeClass;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;

/**
 * Starts the stand-in server once on the port that gradle.properties names, and signs in a user before
 * the context starts and before each test.
 */
public abstract class StandInTest extends AbstractObiTest {

	protected static final String USERNAME = "jane.tester";

	@BeforeClass
	public static void startServer() throws Exception {
		Properties properties = new Properties();
		// The path is relative to the working directory, so tests must run from the folder that
		// holds gradle.properties, or FileInputStream throws before the server starts.
		try (InputStream in = new FileInputStream("gradle.properties")) {
			properties.load(in);
		}
		TeldaVelServer.start(Integer.parseInt(properties.getProperty("teldavelPort")));
		signIn(new User(USERNAME, "password", Collections.emptyList()));
	}

	@Before
	public void signInTester() {
		signIn(new User(USERNAME, "password", Collections.emptyList()));
	}

	protected static void signIn(Object principal) {
		// A null principal clears the signed-in user instead of wrapping null in a token.
		SecurityContextHolder.getContext().setAuthentication(principal == null ? null : new UsernamePasswordAuthenticationToken(principal, "password"));
	}

	@Override
	protected String getCurrentUsername() {
		return USERNAME;
	}

	protected int count(String collection) {
		// A new ClientHelper is made on each call, so the count always uses the client that the
		// provider hands out at that moment.
		return (int) new ClientHelper(getClientProvider().getDatabaseClient()).getCollectionSize(collection);
	}

	/**
	 * A person as OBI callers build one: a JsonObject whose JSON has the type as its one key.
	 */
	protected JsonObject person(Object... namesAndValues) {
		Map<String, Object> properties = new LinkedHashMap<>();
		// Arguments alternate name then value, e.g. ("name", "Jane", "rank", "Captain") gives
		// {"person":{"name":"Jane","rank":"Captain"}}, in that order because the map keeps
		// insertion order. An odd count throws ArrayIndexOutOfBoundsException, and a name that is
		// not a String throws ClassCastException.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			properties.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return new JsonObject() {
			public String getObjectType() {
				return "person";
			}

			public String toJson() {
				try {
					// The JSON is written anew on each call. Its single key is the object type, so
					// the two cannot disagree.
					return new ObjectMapper().writeValueAsString(Collections.singletonMap(getObjectType(), properties));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
	}

	protected String createPerson(String sourceId, Object... namesAndValues) {
		// The person is stored under sourceId through a new ObjectManager from the base class.
		return newObjectManager().create(sourceId, person(namesAndValues));
	}
}
