package com.teldavel.client.io;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in (stubs/) for the TeldaVel client library: content as a String, text unless another format
 * is given.
 */
public class StringHandle implements Handle {

	private String content;
	private Format format = Format.TEXT;

	public StringHandle() {
	}

	public StringHandle(String content) {
		this.content = content;
	}

	public String get() {
		return content;
	}

	public StringHandle withFormat(Format format) {
		this.format = format;
		return this;
	}

	@Override
	public Format getFormat() {
		return format;
	}

	@Override
	public byte[] toBytes() {
		return content.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public void fromBytes(byte[] body) {
		content = new String(body, StandardCharsets.UTF_8);
	}
}
