/*
 * Wraps a sem:triples document as a Fragment and asserts how many link triples it holds, using
 * positional XPath probes.
 */
package com.teldavel.solutions.obi.semantics;

import com.teldavel.junit.Fragment;

public class LinkTriples extends Fragment {

    public LinkTriples(Fragment f) {
        super(f);
    }

    public void assertLinkCount(String message, int count) {
        if (count == 0) {
            // XPath positions start at 1, so zero is checked by requiring the root and no triple
            // at all.
            assertElementExists("/sem:triples");
            assertElementMissing("No link triples expected", "/sem:triples/sem:triple");
        } else {
            // For count 3, triple[3] must exist and triple[4] must not, which proves exactly
            // three.
            String xpath = "/sem:triples/sem:triple[%d]";
            assertElementExists(message, format(xpath, count));
            assertElementMissing(message, format(xpath, count + 1));
        }
    }
}
