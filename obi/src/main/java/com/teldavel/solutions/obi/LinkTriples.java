/*
 * Test assertions over a sem:triples XML fragment that check how many sem:triple children it
 * holds.
 */
package com.teldavel.solutions.obi;

import com.teldavel.junit.Fragment;

public class LinkTriples extends Fragment {
	
	public LinkTriples(Fragment f) {
		super(f);
	}
	
	public void assertLinkCount(String message, int count) {
		if (count == 0) {
			assertElementExists("/sem:triples");
			assertElementMissing("No link triples expected", "/sem:triples/sem:triple");
		} else {
			// Positional indexes pin the exact count: for count 3, triple[3] must exist and
			// triple[4] must not.
			String xpath = "/sem:triples/sem:triple[%d]";
			assertElementExists(message, format(xpath, count));
			assertElementMissing(message, format(xpath, count + 1));
		}
	}
	
}
