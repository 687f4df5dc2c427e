package com.teldavel.client.query;

import com.teldavel.client.util.RequestParameters;

/**
 * Stand-in (stubs/) for the TeldaVel client library: a query, held as the request parameters that carry
 * it to the server.
 */
public class ValueQueryDefinition {

	final RequestParameters parameters = new RequestParameters();
}
