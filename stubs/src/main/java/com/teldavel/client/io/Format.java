package com.teldavel.client.io;

/**
 * Stand-in (stubs/) for the TeldaVel client library: the format of a handle's content, sent as its
 * content type.
 */
public enum Format {
	XML("application/xml"), JSON("application/json"), TEXT("text/plain"), BINARY("application/octet-stream");

	private final String mimeType;

	Format(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getMimeType() {
		return mimeType;
	}
}
