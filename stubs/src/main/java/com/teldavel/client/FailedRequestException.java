package com.teldavel.client;

/**
 * Stand-in (stubs/) for the TeldaVel client library: thrown when the server answers with a status other
 * than 2xx.
 */
public class FailedRequestException extends RuntimeException {

	public FailedRequestException(String message) {
		super(message);
	}
}
