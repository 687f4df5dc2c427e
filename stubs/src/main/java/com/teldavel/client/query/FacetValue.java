package com.teldavel.client.query;

/**
 * Stand-in (stubs/) for the TeldaVel client library: one facet value, the number of documents that have
 * it, and its label.
 */
public class FacetValue {

	private final String name;
	private final long count;
	private final String label;

	public FacetValue(String name, long count, String label) {
		this.name = name;
		this.count = count;
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public long getCount() {
		return count;
	}

	public String getLabel() {
		return label;
	}
}
