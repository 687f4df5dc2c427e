package com.teldavel.solutions.obi.service;

import com.teldavel.client.helper.DatabaseClientProvider;
import com.teldavel.client.io.Handle;
import com.teldavel.client.query.QueryManager;
import com.teldavel.client.query.StringQueryDefinition;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Searches the objects of one type: a string query on search options, limited to the collection that
 * is named after the type.
 */
public class SearchService {

	@Autowired
	private DatabaseClientProvider clientProvider;

	public SearchService() {
	}

	public SearchService(DatabaseClientProvider clientProvider) {
		this.clientProvider = clientProvider;
	}

	/**
	 * Uses the search options that are named after the object type.
	 */
	public <T extends Handle> T searchObjectsOfType(String objectType, String qtext, T handle) {
		return searchObjectsOfType(objectType, objectType, qtext, handle);
	}

	/**
	 * Returns the given handle, filled with the search response.
	 */
	public <T extends Handle> T searchObjectsOfType(String objectType, String optionsName, String qtext, T handle) {
		QueryManager mgr = clientProvider.getDatabaseClient().newQueryManager();
		StringQueryDefinition query = mgr.newStringDefinition(optionsName);
		query.setCriteria(qtext);
		query.setCollections(objectType);
		return mgr.search(query, handle);
	}
}
