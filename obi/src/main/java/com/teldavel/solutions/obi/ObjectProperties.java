/*
 * Test assertion on a properties fragment: a deleted link's sem:object must equal the given id,
 * found here under linksWhenDeleted/obj:links.
 */
package com.teldavel.solutions.obi;

import com.teldavel.junit.Fragment;

public class ObjectProperties extends Fragment {
	
	public ObjectProperties(Fragment f) {
		super(f);
	}
	
	public void assertDeletedLinkExists(String message, String objectId) {
		String xpath = "/prop:properties/obj:linksWhenDeleted/obj:links/sem:triple/sem:object";
		assertElementValue(message, xpath, objectId);
	}

}
