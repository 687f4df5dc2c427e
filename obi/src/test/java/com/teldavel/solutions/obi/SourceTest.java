/*
 * Creates sources through every create method of SourceManager and once through the helper, parses
 * each new source back by its id, and checks its XML with XPath through the source and obi
 * prefixes. It then sets the created and last-updated times of one source and checks that both
 * land on its metadata element.
 */
package com.teldavel.solutions.obi;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.teldavel.solutions.obi.resource.SourceManager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

/**
 * Creating sources and parsing them back.
 */
public class SourceTest extends StandInTest {

	@Test
	public void createAndParseSources() throws Exception {
		SourceManager mgr = newResource(SourceManager.class);
		// Counted before anything is created, so the later check of sources + 7 holds however many
		// sources earlier tests left: six come from mgr and one from the helper.
		int sources = count(SourceHelper.COLL_SOURCES);

		String id = mgr.createSource("Default");
		Source source = sourceHelper.parse(id);
		source.assertId(id);
		source.assertTitle("Default");
		source.assertElementValue("/node()/source:content/div", "Default content");

		sourceHelper.parse(mgr.createSourceWithXmlContent("Report", "reports", "<report>Seen</report>")).assertElementValue("/node()/source:content/report", "Seen");
		sourceHelper.parse(mgr.createSourceWithDataset("Dataset", "census")).assertDataset("census");
		sourceHelper.parse(mgr.createSourceWithContentDateTime("Dated", "2020-05-01T10:00:00Z")).assertContentDateTime("2020-05-01T10:00:00Z");

		Source binary = sourceHelper.parse(mgr.createSourceWithBinary("Scan", "scans", "scan.bin", "binary".getBytes(StandardCharsets.UTF_8)));
		binary.assertElementValue("/node()/obi:metadata/source:filename", "scan.bin");
		// Binary content comes back as the Base64 text of its bytes, not as the raw bytes.
		binary.assertElementValue("/node()/source:content", Base64.getEncoder().encodeToString("binary".getBytes(StandardCharsets.UTF_8)));

		// This method answers with JSON text rather than a bare id, so the id is read from its
		// sourceId field.
		String response = mgr.createSourceWithTransform("Transformed", "no-op");
		sourceHelper.parse(new ObjectMapper().readTree(response).get("sourceId").asText()).assertTitle("Transformed");

		String helperId = sourceHelper.createSource("By helper", "<p>Text</p>");
		sourceHelper.assertSourceCount("Seven sources were created", sources + 7);

		sourceHelper.setCreatedDateTime(helperId, "2001-01-01T00:00:00Z");
		sourceHelper.setLastUpdatedDateTime(helperId, "2002-02-02T00:00:00Z");
		sourceHelper.parse(helperId).assertElementExists(
				"/node()/obi:metadata[@createdDateTime = '2001-01-01T00:00:00Z' and @lastUpdatedDateTime = '2002-02-02T00:00:00Z']");
	}
}
