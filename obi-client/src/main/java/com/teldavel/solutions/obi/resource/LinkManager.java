/*
 * Creates, lists and deletes links between objects through the links resource. A POST with an
 * empty body creates one link and returns the new id read from the JSON reply, a GET returns
 * linked ids and titles as raw text, and a DELETE removes links between two ids. Each method
 * builds fresh request parameters, so the class keeps no state of its own.
 */
package com.teldavel.solutions.obi.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.teldavel.client.io.JacksonHandle;
import com.teldavel.client.io.StringHandle;
import com.teldavel.client.util.RequestParameters;
import com.rjrudin.teldavel.client.ResourceManagerSupport;

public class LinkManager extends ResourceManagerSupport {

    @Override
    protected String getResourceName() {
        return "links";
    }
    /**
     * Passes a null reverse type, so no reverseType parameter is sent.
     */
    public String createLink(String sourceId, String fromObjectId, String type, String toObjectId, String ... additionalCollections) {
        return createLink(sourceId, fromObjectId, type, toObjectId, null, additionalCollections);
    }

    public String createLink(String sourceId, String fromObjectId, String type, String toObjectId, String reverseType, String ... additionalCollections) {
        RequestParameters params = new RequestParameters();
        params.add("sourceId", sourceId);
        params.add("fromObjectId", fromObjectId);
        params.add("type", type);
        params.add("toObjectId", toObjectId);
        params.add("additionalCollections", additionalCollections);
        // A blank reverse type such as "  " is dropped the same way as null.
        if (reverseType != null && reverseType.trim().length() > 0) {
            params.add("reverseType", reverseType);
        }

        // All data travels as parameters; the POST body is an empty string.
        StringHandle input = new StringHandle("");
        JacksonHandle output = new JacksonHandle();
        JsonNode node = getServices().post(params, input, output).get();
        return node.get("linkId").asText();
    }

    public String getLinkedIdsAndTitles(String objectId) {
        RequestParameters params = new RequestParameters();
        params.add("objectId", objectId);
        StringHandle output = new StringHandle("");
        return getServices().get(params, output).get();
    }

    public String deleteLinks(String fromId, String toId) {
        RequestParameters params = new RequestParameters();
        params.add("fromId", fromId);
        params.add("toId", toId);
        StringHandle output = new StringHandle();
        return getServices().delete(params, output).get();
    }

}
