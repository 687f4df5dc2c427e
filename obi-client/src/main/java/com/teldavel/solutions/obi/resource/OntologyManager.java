/*
 * Sends an RDF/OWL document as an XML body in a POST to the ontology resource and returns the
 * server's text reply. Preview mode adds a preview parameter to the same request.
 */
package com.teldavel.solutions.obi.resource;

import com.teldavel.client.DatabaseClient;
import com.teldavel.client.io.Format;
import com.teldavel.client.io.StringHandle;
import com.teldavel.client.util.RequestParameters;
import com.rjrudin.teldavel.client.ResourceManagerSupport;

public class OntologyManager extends ResourceManagerSupport {

	public OntologyManager() {
	}

	public OntologyManager(DatabaseClient client) {
		this();
		setDatabaseClient(client);
	}

	protected String getResourceName() {
		return "ontology";
	}

	public String installOntology(String rdfOwlXml) {
		return installOntology(rdfOwlXml, null);
	}

	public String previewInstallingOntology(String rdfOwlXml) {
		return installOntology(rdfOwlXml, "true");
	}

	private String installOntology(String rdfOwlXml, String preview) {
		RequestParameters params = new RequestParameters();
		// Any non-null preview value turns preview on; the string itself is never sent, only the
		// literal true.
		if (preview != null) {
			params.add("preview", "true");
		}
		return getServices().post(params, new StringHandle(rdfOwlXml).withFormat(Format.XML), new StringHandle()).get();
	}

}
