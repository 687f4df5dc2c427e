/*
 * Fetches the sources of one object as JSON through GETs on the object-sources resource. The three
 * overloads differ only in how many filter parameters they add to the id.
 */
package com.teldavel.solutions.obi.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.teldavel.client.io.JacksonHandle;
import com.teldavel.client.util.RequestParameters;
import com.rjrudin.teldavel.client.ResourceManagerSupport;

public class ObjectSourcesManager extends ResourceManagerSupport {

	@Override
	protected String getResourceName() {
		return "object-sources";
	}

	public JsonNode getObjectSources(String id) {
		RequestParameters params = new RequestParameters();
		params.add("id", id);
		return getServices().get(params, new JacksonHandle()).get();
	}

	/**
	 * Adds a property name and value pair to the id, sent as separate parameters.
	 */
	public JsonNode getObjectSources(String id, String propertyName, String propertyValue) {
		RequestParameters params = new RequestParameters();
		params.add("id", id);
		params.add("propertyName", propertyName);
		params.add("propertyValue", propertyValue);
		return getServices().get(params, new JacksonHandle()).get();
	}

	/**
	 * Adds a compound property name on top of the property pair.
	 */
	public JsonNode getObjectSources(String id, String compoundPropertyName, String propertyName, String propertyValue) {
		RequestParameters params = new RequestParameters();
		params.add("id", id);
		params.add("compoundPropertyName", compoundPropertyName);
		params.add("propertyName", propertyName);
		params.add("propertyValue", propertyValue);
		return getServices().get(params, new JacksonHandle()).get();
	}

}
