/*
 * A chainable test helper that searches objects of one type through a SearchService and asserts on
 * the results. The object type and service must be set through the setters before any search. Each
 * search call overwrites the stored handle, query text and options name, and every assertion reads
 * the handle from the latest search. Each assertion returns this, so calls chain. prettyPrint and
 * searchAndReturnFragment rerun the last query as raw text and parse it into a Fragment.
 */
package com.teldavel.solutions.obi;

import com.teldavel.client.io.SearchHandle;
import com.teldavel.client.io.StringHandle;
import com.teldavel.client.query.FacetResult;
import com.teldavel.client.query.FacetValue;
import com.teldavel.client.query.MatchDocumentSummary;
import com.teldavel.junit.BaseTestHelper;
import com.teldavel.junit.Fragment;
import com.teldavel.solutions.obi.service.SearchService;

import java.util.ArrayList;
import java.util.List;

public class SearchHelper extends BaseTestHelper {

    private SearchService searchService;
    /**
     * Result of the most recent search; it stays null until a search has run, so a search must
     * come before any assertion.
     */
    private SearchHandle searchHandle;
    /**
     * objectType is sent with every query; qtext and optionsName record the last query so that it
     * can be rerun.
     */
    private String objectType, qtext, optionsName;

    public SearchHelper search() {
        // Goes through the one-argument search, so empty query text also clears any options name.
        return search("");
    }

    public SearchHelper search(String qtext) {
        this.qtext = qtext;
        // qtext is kept so prettyPrint can rerun the same query. optionsName is cleared so that the
        // rerun uses no options, as this search did.
        this.optionsName = null;
        searchHandle = searchService.searchObjectsOfType(objectType, qtext, new SearchHandle());
        return this;
    }

    public SearchHelper search(String qtext, String optionsName) {
        this.qtext = qtext;
        this.optionsName = optionsName;
        // The options name is passed before the query text in this overload.
        searchHandle = searchService.searchObjectsOfType(objectType, optionsName, qtext, new SearchHandle());
        return this;
    }

    public SearchHelper assertTotal(int expectedTotal) {
        // Compares with the server's total result count, not with the number of summaries on the
        // returned page.
        assertEquals(expectedTotal, searchHandle.getTotalResults());
        return this;
    }

    public SearchHelper returnsNothing() {
        return assertTotal(0);
    }

    public SearchHelper returns(String... uris) {
        // The total must equal the number of URIs, and then each URI must appear among the match
        // summaries in any order; for example returns("a","b") passes when the total is 2 and the
        // page lists b then a.
        assertEquals(uris.length, searchHandle.getTotalResults());
        List<String> matchedUris = new ArrayList<String>();
        for (MatchDocumentSummary mds : searchHandle.getMatchResults()) {
            matchedUris.add(mds.getUri());
        }
        for (String uri : uris) {
            assertTrue(format("Did not find URI %s in search results", uri), matchedUris.contains(uri));
        }
        return this;
    }

    public SearchHelper returnsInOrder(String... uris) {
        assertEquals(uris.length, searchHandle.getTotalResults());
        MatchDocumentSummary[] matches = searchHandle.getMatchResults();
        // The loop runs over the returned matches and compares each one by position with the
        // expected URI at the same index.
        for (int i=0; i<matches.length; i++) {
            assertEquals(uris[i], matches[i].getUri());
        }
        return this;
    }

    public SearchHelper returnsObjects(String... objectIds) {
        String[] uris = new String[objectIds.length];
        // Object ids become master URIs and go to returns, so their order is not checked.
        ObjectHelper h = newHelper(ObjectHelper.class);
        for (int i=0; i<objectIds.length; i++) {
            uris[i] = h.buildMasterUri(objectIds[i]);
        }
        return returns(uris);
    }

    public SearchHelper hasFacet(String constraintName, int facetIndex, String valueName, long valueCount) {
        // A null label means the label is not checked.
        return hasFacet(constraintName, facetIndex, valueName, valueCount, null);
    }

    public SearchHelper hasFacet(String constraintName, int facetIndex, String valueName, long valueCount, String value) {
        FacetResult result = searchHandle.getFacetResult(constraintName);
        assertNotNull("Did not find a facet for constraintName: " + constraintName, result);
        // facetIndex is a position in the facet's value array; an index out of range throws
        // ArrayIndexOutOfBoundsException rather than failing an assertion.
        FacetValue facetValue = result.getFacetValues()[facetIndex];
        assertEquals(valueName, facetValue.getName());
        assertEquals(valueCount, facetValue.getCount());
        if (value != null) {
            assertEquals(value, facetValue.getLabel());
        }
        return this;
    }

    public SearchHelper hasFacetValuesCount(String constraintName, int expectedCountOfFacetValues) {
        FacetResult result = searchHandle.getFacetResult(constraintName);
        assertNotNull("Did not find a facet for constraintName: " + constraintName, result);
        // Counts the distinct values the facet returned, not their summed counts.
        assertEquals(expectedCountOfFacetValues, result.getFacetValues().length);
        return this;
    }

    public SearchHelper prettyPrint() {
        // Reruns the query rather than reading searchHandle, because the Fragment is parsed from
        // the raw response text.
        searchAndReturnFragment().prettyPrint();
        return this;
    }

    public Fragment searchAndReturnFragment(String qtext) {
        // Only the query text changes; optionsName is kept from the last search, and searchHandle
        // is not updated.
        this.qtext = qtext;
        return searchAndReturnFragment();
    }

    protected Fragment searchAndReturnFragment() {
        // Reruns the query as raw text so the response can be parsed into a Fragment. The named
        // options are used only when the last search was a two-argument one.
        StringHandle h = optionsName == null ?
                searchService.searchObjectsOfType(objectType, qtext, new StringHandle()) :
                searchService.searchObjectsOfType(objectType, optionsName, qtext, new StringHandle());
        // parse from BaseTestHelper turns the raw response string into a Fragment.
        return parse(h.get());
    }

    public SearchService getSearchService() {
        return searchService;
    }

    public SearchHandle getSearchHandle() {
        return searchHandle;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void setSearchService(SearchService searchService) {
        this.searchService = searchService;
    }
}
