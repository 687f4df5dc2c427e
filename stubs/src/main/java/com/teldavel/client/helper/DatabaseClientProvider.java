package com.teldavel.client.helper;

import com.teldavel.client.DatabaseClient;

/**
 * Stand-in (stubs/) for the TeldaVel client library: hands out the client to use now.
 */
public interface DatabaseClientProvider {

	DatabaseClient getDatabaseClient();
}
