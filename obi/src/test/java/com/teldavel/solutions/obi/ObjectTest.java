/*
 * Drives ObjectManager through the object lifecycle: creating objects from JsonObject, JSON text,
 * Jackson trees and XML, then adding, editing and deleting per-source details. It also reads
 * objects in several formats and deletes whole objects. Collection counts are taken before each
 * change, so the assertions check the change rather than absolute numbers.
 */
package com.teldavel.solutions.obi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.restassured.RestAssured;
import com.teldavel.solutions.obi.resource.ObjectManager;

import org.junit.Test;

/**
 * Creating, changing, reading and deleting objects, and their revisions and documents.
 */
public class ObjectTest extends StandInTest {

	private static final String COLL = ObjectHelper.COLL_OBJECTS;

	@Test
	public void createObjects() throws Exception {
		ObjectManager mgr = newObjectManager();
		String sourceId = createSource();
		String id = mgr.create(sourceId, person("name", new Name("Jane", "Doe"), "rank", PropertyValue.withClassification("Captain", "U")));
		ObiObject jane = objectHelper.parseMaster("person", id);
		// The placeholder token in the expected file is paired with the new source id so that the
		// comparison can match it.
		assertObjectIsIdentical(jane, "person-jane.xml", "%%SOURCE_ID%%", sourceId);
		jane.assertLabel("Jane Doe");
		jane.assertCompoundPropertyValues("name", "givenName", "Jane", "surname", "Doe");

		// The trailing "extra" is an additional collection, so the master must be in it as well as
		// in the objects and person collections.
		String fromString = mgr.createFromJson(sourceId, "{\"person\": {\"nickname\": [\"J\", \"Jo\"]}}", "extra");
		clientTestHelper.assertInCollections(objectHelper.buildMasterUri(fromString), COLL, "person", "extra");
		ObiObject nicknames = objectHelper.parseMaster(fromString);
		// Two nickname values give two properties, and an object with no name gets no label.
		nicknames.assertPropertyCount("Two nicknames", "nickname", 2);
		nicknames.assertLabelMissing("No name, no label");

		String fromNode = mgr.createFromJson(sourceId, new ObjectMapper().readTree("{\"person\": {\"rank\": \"Major\"}}"));
		objectHelper.parseMaster(fromNode).assertSinglePropertyValue("rank", "Major");
		// The body is posted tagged as XML, and its name element must become the label checked
		// below.
		String fromXml = mgr.createFromXml(sourceId, "<person><rank>Colonel</rank><name>Kim</name></person>");
		objectHelper.parseMaster(fromXml).assertPropertyCount("Two properties", 2);
		objectHelper.parseMaster(fromXml).assertLabel("Kim");

		// The object count is taken first because parseJson throws before any request is sent, so
		// the count must be unchanged after the failure.
		int objects = count(COLL);
		try {
			mgr.createFromJson(sourceId, "{\"person\": ");
			fail("Expected malformed JSON to fail");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().startsWith("Unable to read JSON string"));
		}
		objectHelper.assertObjectCount("Nothing was sent", objects);
	}

	@Test
	public void addEditAndDeleteDetails() {
		ObjectManager mgr = newObjectManager();
		String first = createSource(), second = createSource();
		String id = createPerson(first, "rank", "Captain", "nickname", "Cap");
		// The second source repeats rank Captain and adds a different nickname, so the master has
		// rank twice and Skipper once.
		mgr.addDetails(id, second, person("rank", "Captain", "nickname", "Skipper"));
		ObiObject master = objectHelper.parseMaster(id);
		master.assertPropertyValue("rank", "Captain", 2);
		master.assertPropertyValue("Only the second source", "nickname", "Skipper", 1);
		master.assertSourceIdCount("Two sources", 2);
		objectHelper.assertObjectSourceIds("Both sources", id, first, second);

		int deletedRevisions = count(ObjectHelper.COLL_DELETED_REVISIONS);
		// editDetails sends edit=true, and the replaced revision must land in the
		// deleted-revisions collection, which grows by one.
		mgr.editDetails(id, second, "{\"person\": {\"rank\": \"Major\"}}");
		objectHelper.assertDeletedRevisionCount("The edited revision was deleted", deletedRevisions + 1);
		// After the edit only the second source says Major, and its new body has no nickname, so
		// Skipper is gone.
		objectHelper.parseMaster(id).assertPropertyValue("rank", "Major", 1);
		objectHelper.parseMaster(id).assertPropertiesMissing("The second source's nickname is gone", "nickname[. = 'Skipper']");

		// Deleting the second source's details leaves the first source as the only one on the
		// master.
		mgr.deleteDetails(id, second);
		ObiObject afterDelete = objectHelper.parseMaster(id);
		afterDelete.assertSourceIdCount("Only the first source", 1);
		afterDelete.assertSourceIdExists("The first source", first);
		objectHelper.assertObjectSourceIds("Only the first source", id, first);
	}

	@Test
	public void readObjects() {
		ObjectManager mgr = newObjectManager();
		String first = createSource(), second = createSource();
		String id = mgr.create(first, person("name", new Name("Jane", "Doe"), "rank", PropertyValue.withClassification("Captain", "S")));
		mgr.addDetails(id, second, person("nickname", "Jo"));

		// With no source ids, getObject in xml returns the master, so the two ids must match.
		assertEquals(objectHelper.parseMaster(id).getId(), new ObiObject(clientTestHelper.parse(mgr.getObject(id, "xml"))).getId());
		// Limiting the read to the second source shows only what that source contributed, the
		// nickname Jo.
		new ObiObject(clientTestHelper.parse(mgr.getObject(id, "xml", second))).assertSinglePropertyValue("nickname", "Jo");

		// The JSON form nests the compound name and the classification banner under the person
		// property.
		JsonNode json = mgr.getObjectAsJson(id, null);
		assertEquals(id, json.get("id").asText());
		assertEquals("Doe", json.at("/person/name/surname").asText());
		assertEquals("S", json.at("/person/rank/banner/classification").asText());
		// Limited to the first source, the JSON holds that source's rank but not the second
		// source's nickname.
		assertTrue(mgr.getObjectAsJson(id, null, first).get("person").has("rank"));
		assertFalse(mgr.getObjectAsJson(id, null, first).get("person").has("nickname"));

		assertTrue(mgr.getObjectAsHtml(id, null).contains("<th>name</th><td>Jane Doe</td>"));
		// The html for the second source alone must not show the first source's rank.
		assertFalse(mgr.getObjectAsHtml(id, null, second).contains("Captain"));
	}

	@Test
	public void deleteObjects() {
		String sourceId = createSource();
		String deleted = createPerson(sourceId, "rank", "Private"), kept = createPerson(sourceId, "rank", "General");
		// These counts are compared with the changes asserted below: one object and one revision
		// must move to the deleted collections.
		int objects = count(COLL), deletedObjects = count(ObjectHelper.COLL_DELETED_OBJECTS);
		int revisions = count(ObjectHelper.COLL_REVISIONS), deletedRevisions = count(ObjectHelper.COLL_DELETED_REVISIONS);
		objectHelper.assertObjectSourceIds("One source", deleted, sourceId);

		newObjectManager().deleteObject(deleted);
		objectHelper.assertDeleted("person", deleted);
		// The other person from the same source must stay active.
		objectHelper.assertActive("person", kept);
		objectHelper.assertObjectCount("One fewer object", objects - 1);
		objectHelper.assertDeletedObjectCount("One more deleted object", deletedObjects + 1);
		objectHelper.assertRevisionCount("One fewer revision", revisions - 1);
		objectHelper.assertDeletedRevisionCollectionSize(deletedRevisions + 1);
		objectHelper.assertObjectHasNoSourceIds("No active revisions", deleted);
	}

	@Test
	public void revisionsAndDocuments() {
		String sourceId = createSource();
		int revisions = count(ObjectHelper.COLL_REVISIONS);
		String id = createPerson(sourceId, "rank", "Captain");
		objectHelper.assertRevisionCollectionSize(revisions + 1);

		String[] uris = objectHelper.findRevisionUrisForSource(id, sourceId);
		assertEquals(1, uris.length);
		Revision revision = objectHelper.parseSingleRevision(id, sourceId);
		revision.assertSourceId(sourceId);
		revision.assertSinglePropertyValue("rank", "Captain");

		// addDetails returns the new revision's id, and parseRevision uses that id directly.
		String revisionId = newObjectManager().addDetails(id, createSource(), person("rank", "Major"));
		objectHelper.parseRevision("person", revisionId).assertSinglePropertyValue("rank", "Major");

		initializeRestAssured();
		// Reads the master's collections over REST and expects the objects collection in the
		// response.
		assertTrue(RestAssured.given().queryParam("uri", objectHelper.buildMasterUri(id)).queryParam("category", "collections")
				.get("/documents").then().statusCode(200).extract().asString().contains(ObjectHelper.COLL_OBJECTS));
	}
}
