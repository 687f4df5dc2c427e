package com.teldavel.client.query;

/**
 * Stand-in (stubs/) for the TeldaVel client library: a string query on named search options, limited
 * to collections when they are given.
 */
public class StringQueryDefinition extends ValueQueryDefinition {

	StringQueryDefinition(String optionsName) {
		parameters.add("options", optionsName);
	}

	public void setCriteria(String criteria) {
		parameters.add("q", criteria);
	}

	public void setCollections(String... collections) {
		parameters.add("collection", collections);
	}
}
