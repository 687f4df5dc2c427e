package com.rjrudin.teldavel.xcc;

import com.teldavel.client.DatabaseClient;
import com.teldavel.client.io.StringHandle;
import com.teldavel.client.util.RequestParameters;

/**
 * Stand-in (stubs/) for the XCC template: sends an ad hoc query to the server's /eval and returns the
 * result as text.
 */
public class XccTemplate {

	private final DatabaseClient client;

	public XccTemplate(DatabaseClient client) {
		this.client = client;
	}

	public String executeAdhocQuery(String xquery) {
		return client.send("POST", "/eval", new RequestParameters(), new StringHandle(xquery), new StringHandle()).get();
	}
}
