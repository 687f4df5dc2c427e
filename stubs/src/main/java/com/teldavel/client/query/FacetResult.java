package com.teldavel.client.query;

/**
 * Stand-in (stubs/) for the TeldaVel client library: the values of one facet, in the server's order.
 */
public class FacetResult {

	private final FacetValue[] facetValues;

	public FacetResult(FacetValue[] facetValues) {
		this.facetValues = facetValues;
	}

	public FacetValue[] getFacetValues() {
		return facetValues;
	}
}
