package com.teldavel.client.query;

/**
 * Stand-in (stubs/) for the TeldaVel client library: one distinct value of a values query.
 */
public class CountedDistinctValue {

	private final String value;

	public CountedDistinctValue(String value) {
		this.value = value;
	}

	/**
	 * The server sends every value as text, so the type name is not needed to read it.
	 */
	public <T> T get(String type, Class<T> as) {
		return as.cast(value);
	}
}
