package com.teldavel.client.query;

/**
 * Stand-in (stubs/) for the TeldaVel client library: one document that a search matched.
 */
public class MatchDocumentSummary {

	private final String uri;

	public MatchDocumentSummary(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}
}
