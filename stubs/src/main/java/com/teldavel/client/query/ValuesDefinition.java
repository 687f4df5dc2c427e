package com.teldavel.client.query;

/**
 * Stand-in (stubs/) for the TeldaVel client library: the values of one lexicon of named search options,
 * limited by a query.
 */
public class ValuesDefinition {

	final String valuesName;
	final String optionsName;
	ValueQueryDefinition query = new ValueQueryDefinition();

	ValuesDefinition(String valuesName, String optionsName) {
		this.valuesName = valuesName;
		this.optionsName = optionsName;
	}

	public void setQueryDefinition(ValueQueryDefinition query) {
		this.query = query;
	}
}
