/*
 * Reads, creates, edits and deletes objects through the objects resource, and looks up which
 * sources contributed revisions to an object. Create, edit and add calls take a JsonObject or a
 * JSON string, and creation also takes a parsed node or XML. JSON strings are parsed by one lazily
 * built ObjectMapper kept on the instance, then POSTed, and the reply's objectId or revisionId is
 * returned. Reads are GETs whose format parameter selects text, JSON or HTML. getSourceIds
 * bypasses the resource and runs a values query instead.
 */
package com.teldavel.solutions.obi.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.teldavel.client.DatabaseClient;
import com.teldavel.client.io.Format;
import com.teldavel.client.io.JacksonHandle;
import com.teldavel.client.io.StringHandle;
import com.teldavel.client.io.ValuesHandle;
import com.teldavel.client.query.CountedDistinctValue;
import com.teldavel.client.query.QueryManager;
import com.teldavel.client.query.StructuredQueryBuilder;
import com.teldavel.client.query.ValueQueryDefinition;
import com.teldavel.client.query.ValuesDefinition;
import com.teldavel.client.util.RequestParameters;
import com.teldavel.solutions.obi.JsonObject;
import com.rjrudin.teldavel.client.ResourceManagerSupport;

import java.util.ArrayList;
import java.util.List;

public class ObjectManager extends ResourceManagerSupport {

	@Override
	protected String getResourceName() {
		return "objects";
	}

	public ObjectManager() {
	}

	public ObjectManager(DatabaseClient client) {
		this();
		setDatabaseClient(client);
	}

	/**
	 * The caller's format string is passed as is, and the reply is read as text whatever the
	 * format.
	 */
	public String getObject(String id, String format, String... sourceIds) {
		RequestParameters params = new RequestParameters();
		params.add("id", id);
		params.add("format", format);
		params.add("sourceIds", sourceIds);
		return getServices().get(params, new StringHandle()).get();
	}

	/**
	 * Fixes the format to json and parses the reply into a Jackson tree.
	 */
	public JsonNode getObjectAsJson(String id, String transform, String... sourceIds) {
		RequestParameters params = new RequestParameters();
		params.add("id", id);
		params.add("format", "json");
		params.add("sourceIds", sourceIds);
		params.add("transform", transform);
		return getServices().get(params, new JacksonHandle()).get();
	}

	public String getObjectAsHtml(String id, String transform, String... sourceIds) {
		RequestParameters params = new RequestParameters();
		params.add("id", id);
		params.add("format", "html");
		params.add("sourceIds", sourceIds);
		params.add("transform", transform);
		return getServices().get(params, new StringHandle()).get();
	}

	public String create(String sourceId, JsonObject jsonObject, String... additionalCollections) {
		return createFromJson(sourceId, jsonObject.toJson(), additionalCollections);
	}

	/**
	 * Parses the string first, so invalid JSON fails here with a RuntimeException before any
	 * request is sent.
	 */
	public String createFromJson(String sourceId, String json, String... additionalCollections) {
		return createFromJson(sourceId, parseJson(json), additionalCollections);
	}

	private JsonNode parseJson(String json) {
		// Created on first use and reused for every later parse on this manager.
		if (objectMapper == null) {
			objectMapper = new ObjectMapper();
		}
		try {
			return objectMapper.readTree(json);
		} catch (Exception e) {
			// Checked parse errors are wrapped so callers need not declare them; the message
			// carries the parser's text.
			throw new RuntimeException("Unable to read JSON string: " + e.getMessage(), e);
		}
	}

	private ObjectMapper objectMapper;

	public String createFromJson(String sourceId, JsonNode node, String... additionalCollections) {
		RequestParameters params = new RequestParameters();
		params.add("sourceId", sourceId);
		params.add("additionalCollections", additionalCollections);
		// Sends the node as a JSON body; a reply without objectId makes get return null and asText
		// throw a NullPointerException.
		JsonNode response = getServices().post(params, new JacksonHandle(node), new JacksonHandle()).get();
		return response.get("objectId").asText();
	}

	public String createFromXml(String sourceId, String xml) {
		RequestParameters params = new RequestParameters();
		params.add("sourceId", sourceId);
		// XML input is sent as a string tagged with the XML format instead of being parsed
		// locally.
		JsonNode response = getServices().post(params, new StringHandle(xml).withFormat(Format.XML), new JacksonHandle()).get();
		return response.get("objectId").asText();
	}

	public String editDetails(String id, String sourceId, JsonObject jo) {
		return editDetails(id, sourceId, jo.toJson());
	}

	public String editDetails(String id, String sourceId, String json) {
		RequestParameters params = new RequestParameters();
		params.add("id", id);
		params.add("sourceId", sourceId);
		// The edit flag is the only difference from addDetails; both POST the parsed JSON and
		// return revisionId.
		params.add("edit", "true");
		JsonNode node = getServices().post(params, new JacksonHandle(parseJson(json)), new JacksonHandle()).get();
		return node.get("revisionId").asText();
	}

	public String addDetails(String id, String sourceId, JsonObject jo) {
		return addDetails(id, sourceId, jo.toJson());
	}

	public String addDetails(String id, String sourceId, String json) {
		RequestParameters params = new RequestParameters();
		params.add("id", id);
		params.add("sourceId", sourceId);
		JsonNode node = getServices().post(params, new JacksonHandle(parseJson(json)), new JacksonHandle()).get();
		return node.get("revisionId").asText();
	}

    public void deleteObject(String id) {
        RequestParameters params = new RequestParameters();
        params.add("id", id);
        getServices().delete(params, new StringHandle());
    }

    /**
     * Sends the same DELETE as deleteObject with sourceId added.
     */
    public void deleteDetails(String id, String sourceId) {
        RequestParameters params = new RequestParameters();
        params.add("id", id);
		params.add("sourceId", sourceId);
        getServices().delete(params, new StringHandle());
    }

    public List<String> getSourceIds(String id) {
        QueryManager mgr = getClient().newQueryManager();

        StructuredQueryBuilder b = mgr.newStructuredQueryBuilder();
        // Matches documents in the revision collection whose id value equals the given id.
        ValueQueryDefinition andQuery = b.and(
            b.collection("http://teldavel.com/solutions/obi/revision"),
            b.valueConstraint("id", id)
        );

        // Asks for the distinct values of source-id defined in the object-options query options,
        // restricted by the query above.
        ValuesDefinition valuesDef = mgr.newValuesDefinition("source-id", "object-options");
        valuesDef.setQueryDefinition(andQuery);
        ValuesHandle h = mgr.values(valuesDef, new ValuesHandle());

        List<String> ids = new ArrayList<>();
        // Each value is read as an xs:string; the list keeps the server's order and is empty when
        // no revision matches.
        for (CountedDistinctValue v : h.getValues()) {
            ids.add(v.get("xs:string", String.class));
        }
        return ids;
    }

}
