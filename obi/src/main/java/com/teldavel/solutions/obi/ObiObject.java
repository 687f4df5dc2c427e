/*
 * Assertion wrapper around a parsed /obj:object document that reads the ID, label and timestamps
 * from obi:metadata and checks properties and source IDs by XPath. It reuses
 * AbstractObjectFragment's property path and adds variants filtered by each property's sourceCount
 * attribute.
 */
package com.teldavel.solutions.obi;

import com.teldavel.junit.Fragment;

public class ObiObject extends AbstractObjectFragment {

    public ObiObject(Fragment f) {
        super(f);
    }

    public String getId() {
        return getElementValue("/obj:object/obi:metadata/obj:id");
    }

    public String getLastUpdatedDateTime() {
        return evaluateForElements("/obj:object/obi:metadata").get(0).getAttributeValue("lastUpdatedDateTime");
    }

    public void assertPropertyValue(String qname, String value, int sourceCount) {
        // For qname p:name and sourceCount 2 the path becomes PROPERTY_PATH[@sourceCount =
        // '2']/p:name, so only a property carrying that attribute value matches.
        String xpath = PROPERTY_PATH + "[@sourceCount = '%d']/" + qname;
        assertElementValue(format(xpath, sourceCount), value);
    }

    public void assertPropertyValue(String message, String qname, String value, int sourceCount) {
        String xpath = PROPERTY_PATH + "[@sourceCount = '%d']/" + qname;
        assertElementValue(message, format(xpath, sourceCount), value);
    }

    public void assertCompoundPropertyValue(String qname, String childQname, String value, int sourceCount) {
        String xpath = PROPERTY_PATH + "[@sourceCount = '%d']/%s/obj:property/%s[. = '%s']";
        assertElementExists(format(xpath, sourceCount, qname, childQname, value));
    }

    public void assertLabel(String label) {
        assertElementValue("/obj:object/obi:metadata/obj:label", label);
    }

    public void assertLabelMissing(String message) {
        assertElementMissing(message, "/obj:object/obi:metadata/obj:label");
    }

    public void assertSourceIdCount(String message, int count) {
        // For count 3, source:id[3] must exist, source:id[4] must be absent, and the sourceIds
        // count attribute must equal '3', so the elements and the stored count have to agree.
        String xpath = "/obj:object/obj:sourceIds/source:id[%d]";
        assertElementExists(message, format(xpath, count));
        assertElementMissing(message, format(xpath, count + 1));
        assertElementExists(message, format("/obj:object/obj:sourceIds[@count = '%d']", count));
    }

    public void assertSourceIdExists(String message, String sourceId) {
        assertElementExists(message, format("/obj:object/obj:sourceIds/source:id[. = '%s']", sourceId));
    }

}
