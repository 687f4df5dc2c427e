package com.teldavel.client.io;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Stand-in (stubs/) for the TeldaVel client library: JSON content as a Jackson tree.
 */
public class JacksonHandle implements Handle {

	private static final ObjectMapper mapper = new ObjectMapper();

	private JsonNode content;

	public JacksonHandle() {
	}

	public JacksonHandle(JsonNode content) {
		this.content = content;
	}

	public JsonNode get() {
		return content;
	}

	@Override
	public Format getFormat() {
		return Format.JSON;
	}

	@Override
	public byte[] toBytes() {
		try {
			return mapper.writeValueAsBytes(content);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void fromBytes(byte[] body) {
		try {
			content = mapper.readTree(body);
		} catch (IOException e) {
			throw new RuntimeException("Unable to read JSON: " + e.getMessage(), e);
		}
	}
}
