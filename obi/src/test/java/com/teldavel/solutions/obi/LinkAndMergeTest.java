/*
 * Exercises LinkManager, MergeManager and ObjectSourcesManager against a live database. Each test
 * creates people under new sources and checks the stored links, triples, masters and revisions
 * through the test helpers. Because every test builds its own sources and objects, no test relies
 * on another's data.
 */
package com.teldavel.solutions.obi;

import com.fasterxml.jackson.databind.JsonNode;
import com.teldavel.solutions.obi.resource.LinkManager;
import com.teldavel.solutions.obi.resource.MergeManager;
import com.teldavel.solutions.obi.resource.ObjectSourcesManager;
import com.teldavel.solutions.obi.semantics.LinkTriplesProperties;

import java.util.List;

import org.junit.Test;

/**
 * Links, merging and an object's sources.
 */
public class LinkAndMergeTest extends StandInTest {

	/**
	 * Every name has the surname Doe, so the titles checked below are the given name plus " Doe",
	 * for example "Acme Doe".
	 */
	private Name name(String givenName) {
		return new Name(givenName, "Doe");
	}

	@Test
	public void createFindAndDeleteLinks() {
		String sourceId = createSource();
		String jane = createPerson(sourceId, "name", name("Jane")), john = createPerson(sourceId, "name", name("John")),
				acme = createPerson(sourceId, "name", name("Acme"));
		LinkManager mgr = newResource(LinkManager.class);

		String knows = linkHelper.createLink(jane, "knows", john);
		objectHelper.parseLink(knows).assertFromTo(jane, john);
		new LinkTriples(clientTestHelper.parseUri(URI_ROOT + "triples/" + knows + ".xml")).assertLinkCount("One triple", 1);
		// The explicit empty array makes this call use the overload that takes reverseType, so
		// "worksFor" is sent as the reverse type and two triples are expected below.
		String employs = mgr.createLink(sourceId, acme, "employs", john, "worksFor", new String[0]);
		// The semantics LinkTriples is named in full because the unqualified LinkTriples above is
		// a different type.
		new com.teldavel.solutions.obi.semantics.LinkTriples(clientTestHelper.parseUri(URI_ROOT + "triples/" + employs + ".xml"))
				.assertLinkCount("A reversed triple too", 2);

		assertArrayEquals(new String[] { john }, linkHelper.findLinkIds(jane));
		// John is linked from both Jane and Acme, and the test expects Jane's entry to come first.
		List<LinkedObject> linked = linkHelper.findLinkedObjects(john);
		assertEquals(2, linked.size());
		assertEquals(jane, linked.get(0).getId());
		assertEquals("Jane Doe", linked.get(0).getTitle());
		assertEquals("Acme Doe", linked.get(1).getTitle());

		// The text returned by deleteLinks must contain the id of the link it removed.
		assertTrue(mgr.deleteLinks(jane, john).contains(knows));
		objectHelper.assertDeleted("link", knows);
		assertTrue(linkHelper.findLinkedObjects(jane).isEmpty());

		// Deleting Acme must also delete its link, while Acme's properties keep the reversed
		// triple, marked as a deleted link.
		newObjectManager().deleteObject(acme);
		objectHelper.assertDeleted("link", employs);
		new LinkTriplesProperties(objectHelper.parseObjectProperties(acme)).assertDeletedLinkExists("The reversed triple is kept", acme);
		assertEquals(0, linkHelper.findLinkIds(john).length);
	}

	@Test
	public void mergeObjects() {
		MergeManager mgr = newResource(MergeManager.class);
		String first = createSource(), second = createSource();
		String primary = createPerson(first, "rank", "Captain"), secondary = createPerson(second, "rank", "Captain");
		// This link points at the secondary, so after the merge it must point at the primary
		// instead.
		String linkId = linkHelper.createLink(createPerson(first, "rank", "Major"), "knows", secondary);

		mgr.merge(primary, secondary, "{\"reason\": \"same person\"}");
		objectHelper.assertDeleted("person", secondary);
		objectHelper.assertRevisionWasMerged(objectHelper.findRevisionUrisForSource(primary, second)[0], secondary);
		// Both merged revisions say Captain, so the master holds that value twice.
		objectHelper.parseMaster(primary).assertPropertyValue("rank", "Captain", 2);
		objectHelper.parseLink(linkId).assertToId(primary);

		String other = createPerson(second, "rank", "Major");
		try {
			// Malformed details must fail with the same message prefix that
			// ObjectManager.parseJson uses, and the check below shows the object was not merged.
			mgr.merge(primary, other, "{not json");
			fail("Expected malformed merge input to fail");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().startsWith("Unable to read JSON string"));
		}
		objectHelper.assertActive("person", other);
		mgr.merge(primary, other);
		objectHelper.assertDeleted("person", other);
	}

	@Test
	public void objectSources() {
		ObjectSourcesManager mgr = newResource(ObjectSourcesManager.class);
		String first = createSource(), second = sourceHelper.createSource("Second source");
		String id = createPerson(first, "name", name("Jane"), "rank", "Captain");
		newObjectManager().addDetails(id, second, person("name", name("Janet"), "rank", "Major"));

		assertEquals(2, mgr.getObjectSources(id).size());
		JsonNode major = mgr.getObjectSources(id, "rank", "Major");
		assertEquals(1, major.size());
		assertEquals(second, major.get(0).get("sourceId").asText());
		assertEquals("Second source", major.get(0).get("title").asText());
		assertEquals(first, mgr.getObjectSources(id, "name", "givenName", "Jane").get(0).get("sourceId").asText());
		assertEquals(0, mgr.getObjectSources(id, "rank", "givenName", "Jane").size());
	}
}
