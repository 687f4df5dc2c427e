/*
 * Test helper that creates links through the LinkManager resource and reads back the objects
 * linked to a given one. Both lookups parse the same JSON object from getLinkedIdsAndTitles,
 * treating each field name as a linked object ID; findLinkedObjects also keeps each field's value
 * as the title.
 */
package com.teldavel.solutions.obi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.teldavel.junit.BaseTestHelper;
import com.teldavel.solutions.obi.resource.LinkManager;
import com.teldavel.solutions.obi.resource.SourceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LinkHelper extends BaseTestHelper {

	private ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Each call creates a new source before delegating to the four-argument overload.
	 */
	public String createLink(String fromId, String linkType, String toId) {
		String sourceId = newResource(SourceManager.class).createSource("Test source for creating link");
		return createLink(sourceId, fromId, linkType, toId);
	}

	public String createLink(String sourceId, String fromId, String linkType, String toId) {
		return newResource(LinkManager.class).createLink(sourceId, fromId, linkType, toId);
	}

	@SuppressWarnings("all")
	public String[] findLinkIds(String objectId) {
	    // For {"a":"T1","b":"T2"} this returns ["a","b"] in Jackson's field iteration order, and
	    // the titles are dropped.
	    String str = newResource(LinkManager.class).getLinkedIdsAndTitles(objectId);
	    try {
            JsonNode node = objectMapper.readTree(str);
            Iterator<String> iter = node.fieldNames();

            List<String> ids = new ArrayList<>();
            while (iter.hasNext()) {
                ids.add(iter.next());
            }

            return ids.toArray(new String[]{});
	    } catch (Exception e) {
	        throw new RuntimeException(e);
	    }
	}

    /**
     * Parses JSON structure and returns list of LinkedObject, which gives access to the id and title of each
     * object linked to the given one.
     */
	public List<LinkedObject> findLinkedObjects(String objectId) {
	    String json = newResource(LinkManager.class).getLinkedIdsAndTitles(objectId);
	    List<LinkedObject> list = new ArrayList<>();
	    // An empty string, the literal text null and an empty JSON object all return an empty list
	    // without parsing.
	    if (StringUtils.isEmpty(json) || "null".equals(json) || "{}".equals(json)) {
	    	return list;
		}
        try {
            JsonNode node = objectMapper.readTree(json);
            Iterator<String> names = node.fieldNames();
            while (names.hasNext()) {
                String name = names.next();
                // asText renders the field value as a string, so {"42":"Title"} yields a
                // LinkedObject built from "42" and "Title".
                String value = node.get(name).asText();
				list.add(new LinkedObject(name, value));
            }
            return list;
        } catch (Exception e) {
            // Parse failures are rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

}
