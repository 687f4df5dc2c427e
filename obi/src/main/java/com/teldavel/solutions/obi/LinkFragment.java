package com.teldavel.solutions.obi;

import com.teldavel.junit.Fragment;

/**
 * Knows how to verify the from/to IDs of a link document.
 */
public class LinkFragment extends ObiObject {

	public LinkFragment(Fragment f) {
		super(f);
	}

	/**
	 * Link documents are objects whose endpoints are stored as the link:fromId and link:toId
	 * properties.
	 */
	public void assertFromTo(String fromId, String toId) {
		assertFromId(fromId);
		assertToId(toId);
	}

	public void assertFromId(String fromId) {
		assertPropertyValue("link:fromId", fromId);
	}

	public void assertToId(String toId) {
		assertPropertyValue("link:toId", toId);
	}
}
