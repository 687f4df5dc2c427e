package com.teldavel.solutions.obi;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.restassured.RestAssured;
import com.teldavel.client.helper.DatabaseClientConfig;
import com.teldavel.junit.ClientTestHelper;
import com.teldavel.junit.Fragment;
import com.teldavel.junit.NamespaceProvider;
import com.teldavel.junit.spring.AbstractSpringTest;
import com.teldavel.solutions.obi.resource.ObjectManager;
import com.teldavel.solutions.obi.service.SearchService;

import org.junit.Before;
import org.springframework.test.context.ContextConfiguration;

/**
 * All tests should extend this.
 *
 */
@ContextConfiguration(classes = ObiTestConfig.class)
public abstract class AbstractObiTest extends AbstractSpringTest {

	/**
	 * Same prefix that ObjectHelper uses when it builds object and revision document URIs.
	 */
	public final static String URI_ROOT = "/teldavel.solutions.obi/";

	protected ObjectHelper objectHelper;
	protected LinkHelper linkHelper;
	protected SourceHelper sourceHelper;
	protected ClientTestHelper clientTestHelper;

	/**
	 * Static so that RestAssured is only configured once across all test classes.
	 */
	private static boolean restAssuredInitialized = false;

	/**
	 * The static flag means the first caller's DatabaseClientConfig is applied, and later calls do
	 * nothing even if another test class loads a different context.
	 */
	protected void initializeRestAssured() {
		if (!restAssuredInitialized) {
			logger.info("Initializing RestAssured...");
			DatabaseClientConfig config = getApplicationContext().getBean(DatabaseClientConfig.class);
			// The scheme is always http, and the port is kept separately rather than in the base
			// URI.
			RestAssured.baseURI = "http://" + config.getHost();
			RestAssured.port = config.getPort();
			RestAssured.authentication = RestAssured.basic(config.getUsername(), config.getPassword());
			logger.info("RestAssured URI: " + RestAssured.baseURI);
			logger.info("RestAssured port: " + RestAssured.port);
			restAssuredInitialized = true;
		}
	}

	@Override
	protected NamespaceProvider getNamespaceProvider() {
		return new ObiNamespaceProvider();
	}

	/**
	 * Initialized before every test, as it's not much overhead
	 */
	@Before
	public void initializeCommonHelpers() {
		objectHelper = newHelper(ObjectHelper.class);
		linkHelper = newHelper(LinkHelper.class);
		sourceHelper = newHelper(SourceHelper.class);
		clientTestHelper = newHelper(ClientTestHelper.class);
	}

	protected ObjectManager newObjectManager() {
		return newResource(ObjectManager.class);
	}

	/**
	 * The millisecond timestamp keeps source names distinct between calls made at different times.
	 */
	protected String createSource() {
		return sourceHelper.createSource("Test source " + System.currentTimeMillis());
	}

	protected PropertyValue val(String value) {
		return new PropertyValue(value);
	}

	/**
	 * Round-trips the JSON through Jackson to reindent it; invalid JSON fails the test with a
	 * RuntimeException.
	 */
	protected void prettyPrintJson(String json) {
		ObjectMapper m = new ObjectMapper();
		try {
			Object obj = m.readValue(json, Object.class);
			logger.info(m.writerWithDefaultPrettyPrinter().writeValueAsString(obj));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Delegates to a method that allows the caller to include a meaningful assertion failure message.
	 *
	 * @see #assertObjectIsIdentical(String, ObiObject, String, String...)
	 *
	 */
	protected void assertObjectIsIdentical(ObiObject object, String resourceRelativeToMyClass, String... tokensAndValues) {
		assertObjectIsIdentical("Expected object to be identical", object, resourceRelativeToMyClass, tokensAndValues);
	}

	/**
	 * Read the expected XML from a resource relative to the test class. If the resource contains %%ID%%,
	 * %%CREATED_TIME%%, %%CREATED_BY%%, %%LAST_UPDATED_TIME%% or %%LAST_UPDATED_BY%% tokens, then those will be
	 * replaced using values from the expected object and the current user.
	 */
	protected void assertObjectIsIdentical(String message, ObiObject object, String resourceRelativeToMyClass, String... tokensAndValues) {
		// Caller-supplied token pairs go to the resource read before the built-in metadata tokens
		// below are replaced.
		String xml = readTestClassResource(resourceRelativeToMyClass, tokensAndValues);

		// The ID will be a random value for each test, so need to support
		// an expected XML resource where "%%ID%%" will be replaced with the ID for an ObiObject
		// Same goes for various things like createdDateTime
		xml = replaceTokensWithValues(xml,
				"%%ID%%", object.getId(),
				"%%CREATED_TIME%%", object.getCreatedDateTime(),
				"%%CREATED_BY%%", getCurrentUsername(),
				"%%LAST_UPDATED_TIME%%", object.getLastUpdatedDateTime(),
				"%%LAST_UPDATED_BY%%", getCurrentUsername());

		assertFragmentIsIdentical(object, xml);
	}

	/**
	 * Throws by default so that tests relying on the user tokens fail at once instead of comparing
	 * against a wrong user.
	 */
	protected String getCurrentUsername() {
		throw new UnsupportedOperationException("A test subclass must override this in order to use the methods that depend on it");
	}

	/**
	 * Every call builds a new helper with its own SearchService over the test client provider, so
	 * nothing is shared between searches.
	 */
	protected SearchHelper newSearch(String objectType) {
		SearchHelper h = newHelper(SearchHelper.class);
		h.setSearchService(new SearchService(getClientProvider()));
		h.setObjectType(objectType);
		return h;
	}

	protected SearchHelper search(String objectType, String qtext) {
		return newSearch(objectType).search(qtext);
	}

	/**
	 * Document permissions hold numeric role IDs. The nested eval runs against the Security
	 * database so sec:get-role-names can turn each ID into a name, which is appended to its
	 * sec:permission.
	 */
	public Fragment getDocumentPermissions(String uri) {
		// First use eval to retrieve document permissions
		// Next use Security namespace to pull role names from IDs
		String xquery = format("let $perms := <perms>{xdmp:document-get-permissions('%s')}</perms> ", uri);
		xquery += "return ";
		xquery += "xdmp:eval(";
		xquery += "\"xquery version '1.0-ml'; ";
		xquery += "import module namespace sec = 'http://teldavel.com/xdmp/security' at '/TeldaVel/security.xqy'; ";
		xquery += "declare variable $perms external; ";
		xquery += "<sec:permissions>{for $perm in $perms/sec:permission ";
		xquery += "let $role-id := xs:unsignedLong($perm/sec:role-id) ";
		xquery += "let $name := sec:get-role-names($role-id) ";
		xquery += "return ";
		xquery += "element sec:permission {$perm/element(), $name}";
		xquery += "}</sec:permissions>";
		xquery += "\", ";
		xquery += "(xs:QName('perms'), $perms), <options xmlns='xdmp:eval'><database>{xdmp:database('Security')}</database></options>)";

		String xml = getXccTemplate().executeAdhocQuery(xquery);
		return new Fragment(xml, getNamespaceProvider().getNamespaces());
	}

	/**
	 * For example, "person" and "name" give "person_name".
	 */
	protected String buildConstraintName(String objectType, String propertyName) {
		return objectType + "_" + propertyName;
	}

}
