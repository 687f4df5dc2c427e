/*
 * Fetches a generated form for one object type as plain text through a single GET on the forms
 * resource; the database client can be given at construction or set later through the inherited
 * setter.
 */
package com.teldavel.solutions.obi.resource;

import com.teldavel.client.DatabaseClient;
import com.teldavel.client.io.StringHandle;
import com.teldavel.client.util.RequestParameters;
import com.rjrudin.teldavel.client.ResourceManagerSupport;

public class FormsManager extends ResourceManagerSupport {

    @Override
    protected String getResourceName() {
        return "forms";
    }

    public FormsManager() {
    }

    public FormsManager(DatabaseClient client) {
        this();
        setDatabaseClient(client);
    }

    public String buildForm(String objectType) {
        RequestParameters params = new RequestParameters();
        params.add("type", objectType);
        return getServices().get(params, new StringHandle()).get();
    }
}
