package com.teldavel.solutions.obi;

import com.teldavel.junit.Fragment;

/**
 * Use this class for parsing fragment documents that have the same basic structure as an obi object - e.g.
 * /obj:object and /obj:revision
 *
 * In order to use xpaths that refer to a node of type /obj:object or /obj:revision, use "node()". This allows
 * this class to be used for both objects and revisions.
 *
 */
public class AbstractObjectFragment extends Fragment {

	/**
	 * The first node() matches either an obj:object or an obj:revision root; the second matches
	 * whichever element wraps the properties inside obj:content.
	 */
	public final static String PROPERTY_PATH = "/node()/obj:content/node()/obj:property";

	public AbstractObjectFragment(Fragment f) {
		super(f);
	}

	public String getCreatedDateTime() {
		// Throws IndexOutOfBoundsException when there is no obi:metadata element, and returns null
		// when the attribute is absent.
		return evaluateForElements("/node()/obi:metadata").get(0).getAttributeValue("createdDateTime");
	}

	public void assertPropertyValue(String qname, String value) {
		assertElementValue(PROPERTY_PATH + "/" + qname, value);
	}

	public void assertSinglePropertyValue(String qname, String value) {
		assertPropertyValue(qname, value);
		assertPropertyCount("Only expected 1 property with QName: " + qname, qname, 1);
	}

	/**
	 * XPath positions are 1-based: a count of 3 requires property [3] and no [4]. A count of 0
	 * always fails because [0] never matches.
	 */
	public void assertPropertyCount(String message, int count) {
		String xpath = PROPERTY_PATH + "[%d]";
		assertElementExists(message, format(xpath, count));
		assertElementMissing(message, format(xpath, count + 1));
	}

	/**
	 * The QName acts as a filter before the position, e.g. [link:toId][2] means the second
	 * property that has a link:toId child.
	 */
	public void assertPropertyCount(String message, String qname, int count) {
		String xpath = PROPERTY_PATH + "[%s][%d]";
		assertElementExists(message, format(xpath, qname, count));
		assertElementMissing(message, format(xpath, qname, count + 1));
	}

	public void assertPropertiesMissing(String message, String ... qnames) {
		for (String qname : qnames) {
			assertElementMissing(message, PROPERTY_PATH + "/" + qname);
		}
	}

	/**
	 * Arguments alternate child QName and value, so an odd number throws. Every pair must match on
	 * the same property element, and values sit between single quotes.
	 */
	public void assertCompoundPropertyValues(String qname, String... childQnamesAndValues) {
		String xpath = PROPERTY_PATH + "/" + qname + "[";
		for (int i = 0; i < childQnamesAndValues.length; i += 2) {
			if (i > 0) {
				xpath += " and ";
			}
			String childQname = childQnamesAndValues[i];
			String childValue = childQnamesAndValues[i + 1];
			xpath += format("obj:property/%s = '%s'", childQname, childValue);
		}
		xpath += "]";
		assertElementExists(xpath);
	}
}
