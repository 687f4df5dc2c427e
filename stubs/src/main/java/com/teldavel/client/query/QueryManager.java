package com.teldavel.client.query;

import com.teldavel.client.DatabaseClient;
import com.teldavel.client.io.Handle;
import com.teldavel.client.io.ValuesHandle;
import com.teldavel.client.util.RequestParameters;

/**
 * Stand-in (stubs/) for the TeldaVel client library: makes queries and sends them to /search and
 * /values.
 */
public class QueryManager {

	private final DatabaseClient client;

	public QueryManager(DatabaseClient client) {
		this.client = client;
	}

	public StructuredQueryBuilder newStructuredQueryBuilder() {
		return new StructuredQueryBuilder();
	}

	public StringQueryDefinition newStringDefinition(String optionsName) {
		return new StringQueryDefinition(optionsName);
	}

	public ValuesDefinition newValuesDefinition(String valuesName, String optionsName) {
		return new ValuesDefinition(valuesName, optionsName);
	}

	public <T extends Handle> T search(ValueQueryDefinition query, T handle) {
		return client.send("GET", "/search", query.parameters, null, handle);
	}

	public ValuesHandle values(ValuesDefinition definition, ValuesHandle handle) {
		RequestParameters params = new RequestParameters();
		params.add("options", definition.optionsName);
		params.addAll(definition.query.parameters);
		return client.send("GET", "/values/" + definition.valuesName, params, null, handle);
	}
}
