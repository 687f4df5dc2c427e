package com.teldavel.client.io;

/**
 * Stand-in (stubs/) for the TeldaVel client library: what every handle does, giving its content to a
 * request or taking the body of an answer.
 */
public interface Handle {

	default Format getFormat() {
		return Format.TEXT;
	}

	default byte[] toBytes() {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " cannot be sent");
	}

	void fromBytes(byte[] body);
}
