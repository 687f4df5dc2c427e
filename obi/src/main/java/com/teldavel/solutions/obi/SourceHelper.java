/*
 * Test helper for source documents: it creates them through SourceManager, maps ids to master
 * URIs, parses them into Source fragments, overwrites their timestamps with ad hoc XQuery, and
 * counts the sources collection. parse and the timestamp setters both go through masterUri, so
 * they expect sources stored at that path.
 */
package com.teldavel.solutions.obi;

import com.teldavel.junit.BaseTestHelper;
import com.teldavel.junit.ClientTestHelper;
import com.teldavel.solutions.obi.resource.SourceManager;

public class SourceHelper extends BaseTestHelper {

    public static final String COLL_SOURCES = "http://teldavel.com/solutions/obi/source";

    public String createSource(String title) {
        // Supplies a minimal XML body when the test gives only a title.
        return createSource(title, "<div>Default content</div>");
    }

    public String createSource(String title, String contentXml) {
        return newResource(SourceManager.class).createSourceWithXmlContent(title, contentXml);
    }

    @Override
    public Source parse(String sourceId) {
        return new Source(newHelper(ClientTestHelper.class).parseUri(masterUri(sourceId), COLL_SOURCES));
    }

    /**
     * For example, source id abc gives /teldavel.solutions.obi/source/abc.xml.
     */
    public String masterUri(String sourceId) {
        return format("/teldavel.solutions.obi/source/%s.xml", sourceId);
    }

    public void setCreatedDateTime(String sourceId, String dateTime) {
        // *:metadata matches a metadata element in any namespace; format fills the first %s with
        // the URI and the second with the date-time.
        String xquery = "xdmp:node-replace(fn:doc('%s')/element()/*:metadata/@createdDateTime, attribute createdDateTime {'%s'})";
        xquery = format(xquery, masterUri(sourceId), dateTime);
        // Runs the replacement directly against the database over XCC, not through SourceManager.
        getXccTemplate().executeAdhocQuery(xquery);
    }

    public void setLastUpdatedDateTime(String sourceId, String dateTime) {
        String xquery = "xdmp:node-replace(fn:doc('%s')/element()/*:metadata/@lastUpdatedDateTime, attribute lastUpdatedDateTime {'%s'})";
        xquery = format(xquery, masterUri(sourceId), dateTime);
        getXccTemplate().executeAdhocQuery(xquery);
    }

    public void assertSourceCount(String message, int expectedCount) {
        // Fails with the given message when the size of the sources collection differs.
        newHelper(ClientTestHelper.class).assertCollectionSize(message, COLL_SOURCES, expectedCount);
    }
}
