/*
 * Revision fragment whose assertSourceId reads source:id from the /obj:revision metadata.
 */
package com.teldavel.solutions.obi;

import com.teldavel.junit.Fragment;

public class Revision extends AbstractObjectFragment {

	public Revision(Fragment f) {
		super(f);
	}
	
	public void assertSourceId(String sourceId) {
		assertEquals(sourceId, getElementValue("/obj:revision/obi:metadata/source:id"));
	}
}
