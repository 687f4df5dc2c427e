package com.teldavel.client.helper;

import com.teldavel.client.DatabaseClient;
import com.teldavel.client.io.SearchHandle;
import com.teldavel.client.query.QueryManager;
import com.teldavel.client.query.StringQueryDefinition;

/**
 * Stand-in (stubs/) for the TeldaVel client library: small questions about the database.
 */
public class ClientHelper {

	private final DatabaseClient client;

	public ClientHelper(DatabaseClient client) {
		this.client = client;
	}

	/**
	 * Counted with a search that has no options and no text, limited to the collection.
	 */
	public long getCollectionSize(String collection) {
		QueryManager mgr = client.newQueryManager();
		StringQueryDefinition query = mgr.newStringDefinition(null);
		query.setCollections(collection);
		return mgr.search(query, new SearchHandle()).getTotalResults();
	}
}
