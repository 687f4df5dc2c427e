/*
 * Wraps a parsed source document as a Fragment and asserts on single metadata elements; /node()
 * matches the root element whatever its name.
 */
package com.teldavel.solutions.obi;

import com.teldavel.junit.Fragment;

public class Source extends Fragment {

    public Source(Fragment other) {
        super(other);
    }

    public void assertId(String id) {
        assertElementValue("/node()/obi:metadata/source:id", id);
    }

    public void assertTitle(String title) {
        assertElementValue("/node()/obi:metadata/dcterms:title", title);
    }

    public void assertDataset(String dataset) {
        assertElementValue("/node()/obi:metadata/source:dataset", dataset);
    }

    public void assertContentDateTime(String value) {
        assertElementValue("/node()/obi:metadata/source:contentDateTime", value);
    }
}
