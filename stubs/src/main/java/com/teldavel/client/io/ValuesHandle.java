package com.teldavel.client.io;

import com.teldavel.client.query.CountedDistinctValue;

/**
 * Stand-in (stubs/) for the TeldaVel client library: the distinct values of a values query, read from
 * the server's JSON array of value and frequency.
 */
public class ValuesHandle implements Handle {

	private CountedDistinctValue[] values;

	@Override
	public void fromBytes(byte[] body) {
		JacksonHandle json = new JacksonHandle();
		json.fromBytes(body);
		values = new CountedDistinctValue[json.get().size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = new CountedDistinctValue(json.get().get(i).get("value").asText());
		}
	}

	public CountedDistinctValue[] getValues() {
		return values;
	}
}
