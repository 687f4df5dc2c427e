package com.teldavel.client.io;

/**
 * Stand-in (stubs/) for the TeldaVel client library: binary content to send.
 */
public class BytesHandle implements Handle {

	private byte[] content;

	public BytesHandle(byte[] content) {
		this.content = content;
	}

	@Override
	public Format getFormat() {
		return Format.BINARY;
	}

	@Override
	public byte[] toBytes() {
		return content;
	}

	@Override
	public void fromBytes(byte[] body) {
		content = body;
	}
}
