/*
 * Fetches a generated form from the "forms" resource extension: buildForm sends the requested form
 * type as the "type" parameter of a GET and returns the response body as text.
 */
package com.teldavel.solutions.obi.resource;

import com.teldavel.client.DatabaseClient;
import com.rjrudin.teldavel.client.ResourceManagerSupport;
import com.teldavel.client.io.StringHandle;
import com.teldavel.client.util.RequestParameters;

/*
 * Resource manager for the "forms" resource extension.
 */
public class FormManager extends ResourceManagerSupport {
	@Override
	protected String getResourceName() {
		return "forms";
	}
	
	public FormManager()  {
	}
	public FormManager(DatabaseClient client) {
		this();
		setDatabaseClient(client);
	}
	public String buildForm(String formType) {
		RequestParameters p = new RequestParameters();
		p.add("type", formType);
		StringHandle res = new StringHandle();
		// The call fills res with the response, so res.get() afterwards returns that body.
		getServices().get(p, res);
		
		return res.get();
	}

}
