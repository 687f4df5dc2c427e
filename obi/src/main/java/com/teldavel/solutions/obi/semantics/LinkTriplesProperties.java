/*
 * Wraps a document properties fragment and asserts that a triple recorded under linksWhenDeleted
 * has the given object id.
 */
package com.teldavel.solutions.obi.semantics;

import com.teldavel.junit.Fragment;

public class LinkTriplesProperties extends Fragment {

    public LinkTriplesProperties(Fragment f) {
        super(f);
    }

    public void assertDeletedLinkExists(String message, String objectId) {
        String xpath = "/prop:properties/obj:linksWhenDeleted/sem:triples/sem:triple/sem:object";
        assertElementValue(message, xpath, objectId);
    }
}
