/*
 * Test helper for asserting the stored state of obi objects and their revisions. Objects live at
 * /teldavel.solutions.obi/object/{id}.xml and revisions under /teldavel.solutions.obi/revision/,
 * and active versus deleted status is read from membership in the four collection URIs declared
 * here. Collection checks go through one lazily created ClientTestHelper, while document parsing,
 * ad hoc XQuery and source ID lookups go through the XCC template and the ObjectManager resource.
 */
package com.teldavel.solutions.obi;

import com.teldavel.client.helper.ClientHelper;
import com.teldavel.junit.BaseTestHelper;
import com.teldavel.junit.ClientTestHelper;
import com.teldavel.junit.Fragment;
import com.teldavel.solutions.obi.resource.ObjectManager;

import java.util.List;

public class ObjectHelper extends BaseTestHelper {

	/**
	 * Active and deleted documents are told apart by these collections: assertActive and
	 * assertDeleted check membership in one and absence from the other.
	 */
	public final static String COLL_OBJECTS = "http://teldavel.com/solutions/obi/object";
	public final static String COLL_DELETED_OBJECTS = "http://teldavel.com/solutions/obi/object/deleted";

	public final static String COLL_REVISIONS = "http://teldavel.com/solutions/obi/revision";
	public final static String COLL_DELETED_REVISIONS = "http://teldavel.com/solutions/obi/revision/deleted";

	/**
	 * Starts null and is created on first use by getClientTestHelper, so read it through that
	 * getter rather than directly.
	 */
	private ClientTestHelper clientTestHelper;

	public void assertObjectCount(String message, int expectedCount) {
		getClientTestHelper().assertCollectionSize(message, COLL_OBJECTS, expectedCount);
	}

	public void assertDeletedObjectCount(String message, int expectedCount) {
		getClientTestHelper().assertCollectionSize(message, COLL_DELETED_OBJECTS, expectedCount);
	}

	public void assertRevisionCount(String message, int expectedCount) {
		getClientTestHelper().assertCollectionSize(message, COLL_REVISIONS, expectedCount);
	}

	public void assertDeletedRevisionCount(String message, int expectedCount) {
		getClientTestHelper().assertCollectionSize(message, COLL_DELETED_REVISIONS, expectedCount);
	}

	public void assertDeleted(String type, String objectId) {
		String masterUri = buildMasterUri(objectId);
		getClientTestHelper().assertInCollections(masterUri, COLL_DELETED_OBJECTS);
		getClientTestHelper().assertNotInCollections(masterUri, COLL_OBJECTS);
	}

	public void assertActive(String type, String objectId) {
		String masterUri = buildMasterUri(objectId);
		getClientTestHelper().assertInCollections(masterUri, COLL_OBJECTS);
		getClientTestHelper().assertNotInCollections(masterUri, COLL_DELETED_OBJECTS);
	}

	/**
	 * Compares the sizes, then checks that each expected ID is present, so order does not matter:
	 * actual [a, b] matches expected (b, a).
	 */
	public void assertObjectSourceIds(String message, String objectId, String... expectedSourceIds) {
		List<String> actualSourceIds = newResource(ObjectManager.class).getSourceIds(objectId);
		assertEquals(expectedSourceIds.length, actualSourceIds.size());
		for (String id : expectedSourceIds) {
			assertTrue(actualSourceIds.contains(id));
		}
	}

	public void assertObjectHasNoSourceIds(String message, String objectId) {
		List<String> actualSourceIds = newResource(ObjectManager.class).getSourceIds(objectId);
		assertTrue(message, actualSourceIds.isEmpty());
	}

	public Fragment parseProperties(String uri) {
        // Reads the document's properties fragment rather than its content by running
        // xdmp:document-properties on the URI, which is inserted inside single quotes.
        return parse(getXccTemplate().executeAdhocQuery(format("xdmp:document-properties('%s')", uri)));
    }

    public Fragment parseObjectProperties(String objectId) {
        return parseProperties(buildMasterUri(objectId));
    }

	/**
	 * Passes only when the revision's metadata holds a merge-receipt whose merged-id equals
	 * mergedId and whose merged-dateTime attribute is not empty.
	 */
	public void assertRevisionWasMerged(String revisionUri, String mergedId) {
		Fragment rev = getClientTestHelper().parseUri(revisionUri);
		rev.assertElementExists(format("/obj:revision/obi:metadata/obj:merge-receipt[@merged-id = '%s' and @merged-dateTime != '']", mergedId));
	}

	public String[] findRevisionUrisForSource(String objectId, String sourceId) {
		String xquery = "xquery version '1.0-ml'; " +
			"declare namespace obj = 'http://teldavel.com/solutions/obi/object'; " +
			"declare namespace source = 'http://teldavel.com/solutions/obi/source'; ";

		// Matches URIs in the revision directory whose obj:id and source:id element range values
		// equal both arguments; cts:and-query requires all three conditions.
		xquery += "cts:uris((), (), cts:and-query((cts:directory-query('/teldavel.solutions.obi/revision/')";
		xquery += format(", cts:element-range-query(xs:QName('obj:id'), '=', '%s')", objectId);
		xquery += format(", cts:element-range-query(xs:QName('source:id'), '=', '%s'))))", sourceId);
		String uris = getXccTemplate().executeAdhocQuery(xquery);
		// The server returns one URI per line; for example, "a\nb" gives two entries, and "" none.
		return uris.isEmpty() ? new String[0] : uris.split("\\n");
	}

	/**
	 * For example, object ID "123" maps to /teldavel.solutions.obi/object/123.xml.
	 */
	public String buildMasterUri(String objectId) {
		return format("/teldavel.solutions.obi/object/%s.xml", objectId);
	}

	public ObiObject parseMaster(String objectId) {
		return new ObiObject(getClientTestHelper().parseUri(buildMasterUri(objectId)));
	}

	public LinkFragment parseLink(String objectId) {
	    return new LinkFragment(parseMaster(objectId));
    }

	/**
	 * Unlike parseMaster(String), this passes COLL_OBJECTS to parseUri and uses a fresh
	 * ClientTestHelper instead of the cached one.
	 */
	public ObiObject parseMaster(String type, String objectId) {
        return new ObiObject(newHelper(ClientTestHelper.class).parseUri(buildMasterUri(objectId), COLL_OBJECTS));
	}

	public String buildRevisionUri(String revisionId) {
		return format("/teldavel.solutions.obi/revision/%s.xml", revisionId);
	}

	/**
	 * Fails the test unless exactly one revision URI matches the object and source, then parses
	 * that one URI as a Revision.
	 */
	public Revision parseSingleRevision(String objectId, String sourceId) {
		String[] uris = findRevisionUrisForSource(objectId, sourceId);
		assertEquals("Only expected one revision document", 1, uris.length);
		return new Revision(newHelper(ClientTestHelper.class).parseUri(uris[0]));
	}

	public ObiObject parseRevision(String type, String revisionId) {
        return new ObiObject(newHelper(ClientTestHelper.class).parseUri(buildRevisionUri(revisionId), COLL_REVISIONS));
	}

	/**
	 * Reads the collection size through a new ClientHelper on the test client rather than through
	 * ClientTestHelper.
	 */
	public void assertRevisionCollectionSize(int size) {
		assertEquals(size, new ClientHelper(getClient()).getCollectionSize(COLL_REVISIONS));
	}

	public void assertDeletedRevisionCollectionSize(int size) {
		assertEquals(size, new ClientHelper(getClient()).getCollectionSize(COLL_DELETED_REVISIONS));
	}

	public ClientTestHelper getClientTestHelper() {
		if (clientTestHelper == null) {
			clientTestHelper = newHelper(ClientTestHelper.class);
		}
		return clientTestHelper;
	}
}
