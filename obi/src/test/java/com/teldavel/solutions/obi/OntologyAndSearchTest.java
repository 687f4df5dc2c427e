/*
 * Covers installing an OWL ontology as object definitions, generating search options from those
 * definitions, moving the definition directory, building forms and searching objects. Definitions
 * are inserted straight into the database with an ad hoc query. Options for a new type appear only
 * after generation, which is either called directly or triggered by a modules-loaded event.
 */
package com.teldavel.solutions.obi;

import com.teldavel.client.FailedRequestException;
import com.teldavel.junit.Fragment;
import com.teldavel.junit.spring.ModulesLoadedEvent;
import com.teldavel.solutions.obi.ontology.ObjectDefDirectoryManager;
import com.teldavel.solutions.obi.resource.FormManager;
import com.teldavel.solutions.obi.resource.FormsManager;
import com.teldavel.solutions.obi.resource.ObjectDefManager;
import com.teldavel.solutions.obi.resource.OntologyManager;

import java.io.File;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;

/**
 * Ontologies, object definitions and their search options, forms and search.
 */
public class OntologyAndSearchTest extends StandInTest {

	/**
	 * The type fills both the document URI and the type attribute, and the property becomes the
	 * definition's only property.
	 */
	private void insertObjectDef(String type, String property) {
		getXccTemplate().executeAdhocQuery(format("xdmp:document-insert('/ext/obi/object-def/%s.xml', <ont:objectDef "
				+ "xmlns:ont='http://teldavel.com/solutions/obi/ontology' type='%s'><ont:property name='%s'/></ont:objectDef>, ())", type, type, property));
	}

	/**
	 * A search with empty text that fails with status 400 is taken to mean the type has no options
	 * yet.
	 */
	private void assertNoOptions(String type) {
		try {
			search(type, "");
			fail("Expected no search options for " + type);
		} catch (FailedRequestException expected) {
			assertTrue(expected.getMessage().startsWith("400"));
		}
	}

	@Test
	public void installOntology() {
		OntologyManager mgr = new OntologyManager(getClientProvider().getDatabaseClient());
		String owl = readTestClassResource("fleet.owl");
		// The preview returns the definitions the ontology would produce, with properties in
		// order, and the check below confirms it stores nothing.
		String preview = mgr.previewInstallingOntology(owl);
		Fragment defs = clientTestHelper.parse(preview);
		defs.assertElementExists("/ont:objectDefs/ont:objectDef[@type = 'Aircraft'][ont:property[1]/@name = 'tailNumber' and ont:property[2]/@name = 'operator']");
		defs.assertElementExists("/ont:objectDefs/ont:objectDef[@type = 'Pilot' and count(ont:property) = 1]/ont:property[@name = 'license']");
		assertFalse(newResource(ObjectDefManager.class).getObjectTypes().has("Aircraft"));

		// Installing must return exactly the preview, and the stored Aircraft type then lists its
		// properties in the same order.
		assertEquals(preview, mgr.installOntology(owl));
		assertEquals("[\"tailNumber\",\"operator\"]", newResource(ObjectDefManager.class).getObjectTypes().get("Aircraft").toString());
	}

	@Test
	public void objectTypesAndOptions() {
		ObjectDefManager mgr = new ObjectDefManager(getClientProvider().getDatabaseClient());
		assertEquals("[\"name\",\"rank\",\"nickname\"]", mgr.getObjectTypes().get("person").toString());
		insertObjectDef("cargo", "weight");
		// Inserting a definition alone adds no options; after generateOptions the type can be
		// searched and has an empty facet named type_property.
		assertNoOptions("cargo");
		mgr.generateOptions();
		search("cargo", "").returnsNothing().hasFacetValuesCount("cargo_weight", 0);
		insertObjectDef("crate", "size");
		// generateOptions with a transform name must also produce options for the newly inserted
		// crate type.
		mgr.generateOptions("options-transform");
		search("crate", "").hasFacetValuesCount("crate_size", 0);
	}

	@Test
	public void optionsAreGeneratedWhenObjectDefsAreLoaded() {
		insertObjectDef("vessel", "hull");
		// A loaded file outside the object-def directory must leave the vessel type without
		// options, while a definition file under that directory regenerates them.
		getApplicationContext().publishEvent(new ModulesLoadedEvent(this, Collections.singleton(new File("src/test/modules/other/lib.xqy"))));
		assertNoOptions("vessel");
		getApplicationContext().publishEvent(new ModulesLoadedEvent(this, Collections.singleton(new File("src/test/modules/ext/obi/object-def/person.xml"))));
		search("vessel", "").hasFacetValuesCount("vessel_hull", 0);
	}

	@Test
	public void objectDefDirectory() {
		ObjectDefDirectoryManager mgr = new ObjectDefDirectoryManager(getXccTemplate());
		String permissions = "(xdmp:permission('obi-reader', 'read'), xdmp:permission('obi-writer', 'update'))";
		// The directory contains &, < and braces, and the config must store it unchanged.
		String directory = "/defs/R&D <{fleet}>/";
		try {
			mgr.setObjectDefDirectory(directory, permissions);
			clientTestHelper.parseUri(ObjectDefDirectoryManager.CONFIG_URI).assertElementValue("/ont:config/ont:objectDefDirectory", directory);
			Fragment report = getDocumentPermissions(ObjectDefDirectoryManager.CONFIG_URI);
			// The reader role must resolve to a non-empty role id.
			report.assertElementValue("/sec:permissions/sec:permission[sec:role-name = 'obi-reader' and sec:role-id != '']/sec:capability", "read");
			report.assertElementValue("/sec:permissions/sec:permission[sec:role-name = 'obi-writer']/sec:capability", "update");

			ObjectDefManager defs = newResource(ObjectDefManager.class);
			// Object types are read from the new directory, so person is absent until the ontology
			// is installed there.
			assertFalse(defs.getObjectTypes().has("person"));
			newResource(OntologyManager.class).installOntology(readTestClassResource("fleet.owl"));
			assertTrue(defs.getObjectTypes().has("Pilot"));
			clientTestHelper.parseUri(directory + "Pilot.xml").assertElementExists("/ont:objectDef[@type = 'Pilot']");
		} finally {
			// The default directory is restored even when an assertion fails, so later tests find
			// the person definition again.
			mgr.setObjectDefDirectory("/ext/obi/object-def/", permissions);
		}
	}

	@Test
	public void buildForms() {
		FormManager formManager = new FormManager(getClientProvider().getDatabaseClient());
		String form = formManager.buildForm("person");
		clientTestHelper.parse(form).assertElementExists("/form[@name = 'person'][label[1]/input/@name = 'name' and label[3]/input/@name = 'nickname']");
		// FormsManager must build the same form for the same type.
		assertEquals(form, new FormsManager(getClientProvider().getDatabaseClient()).buildForm("person"));
		try {
			// An unknown type must fail with status 404.
			formManager.buildForm("unknown");
			fail("Expected no form for an unknown type");
		} catch (FailedRequestException expected) {
			assertTrue(expected.getMessage().startsWith("404"));
		}
	}

	@Test
	public void searchObjects() {
		// A random word used as the nickname keeps the searches limited to the two people created
		// here.
		String word = "w" + UUID.randomUUID().toString().replace("-", "");
		String sourceId = createSource();
		String jane = createPerson(sourceId, "name", new Name("Jane", "Doe"), "rank", "Captain", "nickname", word);
		String john = createPerson(sourceId, "name", new Name("John", "Doe"), "rank", "Major", "nickname", word);

		// Both people must match, Jane must come before John, and the rank facet must list Captain
		// and Major.
		search("person", word).assertTotal(2).returnsObjects(jane, john)
				.returnsInOrder(objectHelper.buildMasterUri(jane), objectHelper.buildMasterUri(john))
				.hasFacet(buildConstraintName("person", "rank"), 0, "Captain", 1, "Captain").hasFacet("person_rank", 1, "Major", 1)
				.hasFacetValuesCount("person_nickname", 1);
		// The person_rank constraint must narrow the match to John, and a free word must narrow it
		// to Jane.
		search("person", word + " person_rank:major").returnsObjects(john);
		search("person", word + " Jane").returnsObjects(jane);
		search("person", word + " unmatched").returnsNothing();

		// The named object-options provide an id constraint, so each search must return only that
		// id.
		SearchHelper named = newSearch("person").search("id:" + jane, "object-options").returnsObjects(jane);
		named.searchAndReturnFragment("id:" + john).assertElementValue("/search:response[@total = '1']/search:facet[@name = 'id']/search:facet-value", john);
		named.prettyPrint();
		try {
			// An unknown options name must fail with status 400.
			newSearch("person").search(word, "no-such-options");
			fail("Expected unknown options to fail");
		} catch (FailedRequestException expected) {
			assertTrue(expected.getMessage().startsWith("400"));
		}
	}
}
