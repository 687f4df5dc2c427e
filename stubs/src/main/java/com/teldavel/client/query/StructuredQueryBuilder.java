package com.teldavel.client.query;

/**
 * Stand-in (stubs/) for the TeldaVel client library: builds queries whose parts must all match.
 */
public class StructuredQueryBuilder {

	public StructuredQueryDefinition and(StructuredQueryDefinition... queries) {
		StructuredQueryDefinition and = new StructuredQueryDefinition();
		for (StructuredQueryDefinition query : queries) {
			and.parameters.addAll(query.parameters);
		}
		return and;
	}

	public StructuredQueryDefinition collection(String... uris) {
		StructuredQueryDefinition query = new StructuredQueryDefinition();
		query.parameters.add("collection", uris);
		return query;
	}

	/**
	 * Each value is sent as a "constraint:value" term of the query text.
	 */
	public StructuredQueryDefinition valueConstraint(String constraintName, String... values) {
		StructuredQueryDefinition query = new StructuredQueryDefinition();
		for (String value : values) {
			query.parameters.add("q", constraintName + ":" + value);
		}
		return query;
	}
}
