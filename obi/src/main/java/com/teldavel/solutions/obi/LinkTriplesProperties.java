/*
 * Test assertion on a properties fragment: the sem:object of a triple under
 * linksWhenDeleted/sem:triples must equal the given object id.
 */
package com.teldavel.solutions.obi;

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
