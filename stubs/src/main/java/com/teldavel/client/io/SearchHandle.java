package com.teldavel.client.io;

import com.teldavel.client.query.FacetResult;
import com.teldavel.client.query.FacetValue;
import com.teldavel.client.query.MatchDocumentSummary;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;

/**
 * Stand-in (stubs/) for the TeldaVel client library: a search response, read from the server's
 * search:response XML.
 */
public class SearchHandle implements Handle {

	private static final Namespace SEARCH = Namespace.getNamespace("http://teldavel.com/appservices/search");

	private Element response;

	@Override
	public void fromBytes(byte[] body) {
		try {
			response = new SAXBuilder().build(new ByteArrayInputStream(body)).getRootElement();
		} catch (Exception e) {
			throw new RuntimeException("Unable to read search response: " + e.getMessage(), e);
		}
	}

	public long getTotalResults() {
		return Long.parseLong(response.getAttributeValue("total"));
	}

	public MatchDocumentSummary[] getMatchResults() {
		List<Element> results = response.getChildren("result", SEARCH);
		MatchDocumentSummary[] matches = new MatchDocumentSummary[results.size()];
		for (int i = 0; i < matches.length; i++) {
			matches[i] = new MatchDocumentSummary(results.get(i).getAttributeValue("uri"));
		}
		return matches;
	}

	/**
	 * Returns null when the response has no facet of that name.
	 */
	public FacetResult getFacetResult(String name) {
		for (Element facet : response.getChildren("facet", SEARCH)) {
			if (name.equals(facet.getAttributeValue("name"))) {
				List<Element> values = facet.getChildren("facet-value", SEARCH);
				FacetValue[] facetValues = new FacetValue[values.size()];
				for (int i = 0; i < facetValues.length; i++) {
					Element value = values.get(i);
					facetValues[i] = new FacetValue(value.getAttributeValue("name"), Long.parseLong(value.getAttributeValue("count")), value.getText());
				}
				return new FacetResult(facetValues);
			}
		}
		return null;
	}
}
