package com.teldavel.junit;

import com.teldavel.client.helper.ClientHelper;
import com.teldavel.client.io.StringHandle;
import com.teldavel.client.util.RequestParameters;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in (stubs/) for the TeldaVel test framework: reads documents and asserts their collections.
 */
public class ClientTestHelper extends BaseTestHelper {

	/**
	 * Fails unless the document is in each of the given collections.
	 */
	public Fragment parseUri(String uri, String... collections) {
		assertInCollections(uri, collections);
		return parse(read(uri, "content"));
	}

	public void assertCollectionSize(String message, String collection, int expectedSize) {
		assertEquals(message, expectedSize, new ClientHelper(getClient()).getCollectionSize(collection));
	}

	public void assertInCollections(String uri, String... collections) {
		List<String> actual = getCollections(uri);
		for (String collection : collections) {
			assertTrue(format("Expected %s in collection %s, but it is in %s", uri, collection, actual), actual.contains(collection));
		}
	}

	public void assertNotInCollections(String uri, String... collections) {
		List<String> actual = getCollections(uri);
		for (String collection : collections) {
			assertFalse(format("Expected %s not in collection %s", uri, collection), actual.contains(collection));
		}
	}

	private List<String> getCollections(String uri) {
		return Arrays.asList(read(uri, "collections").split("\n"));
	}

	private String read(String uri, String category) {
		RequestParameters params = new RequestParameters();
		params.add("uri", uri);
		params.add("category", category);
		return getClient().send("GET", "/documents", params, null, new StringHandle()).get();
	}
}
