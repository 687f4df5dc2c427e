/*
 * Drives the object-def resource. POSTs with an empty body ask the server to generate options,
 * optionally naming a transform, and a GET with no parameters returns the object types as JSON.
 */
package com.teldavel.solutions.obi.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.teldavel.client.DatabaseClient;
import com.teldavel.client.io.JacksonHandle;
import com.teldavel.client.io.StringHandle;
import com.teldavel.client.util.RequestParameters;
import com.rjrudin.teldavel.client.ResourceManagerSupport;

public class ObjectDefManager extends ResourceManagerSupport {

    @Override
    protected String getResourceName() {
        return "object-def";
    }

    public ObjectDefManager() {
    }

    public ObjectDefManager(DatabaseClient client) {
        this();
        setDatabaseClient(client);
    }

    public void generateOptions() {
        RequestParameters params = new RequestParameters();

        StringHandle input = new StringHandle("");
        // The reply handle is never read, so nothing of the server's answer reaches the caller.
        getServices().post(params, input, new StringHandle());
    }
    
    public void generateOptions(String transformName) {
        RequestParameters params = new RequestParameters();
        // Sends the same request as the no-argument form with the transform parameter added.
        params.add("transform", transformName);

        StringHandle input = new StringHandle("");
        getServices().post(params, input, new StringHandle());
    }

    public JsonNode getObjectTypes() {
        RequestParameters params = new RequestParameters();
        JacksonHandle output = new JacksonHandle();
        return getServices().get(params, output).get();
    }
}
