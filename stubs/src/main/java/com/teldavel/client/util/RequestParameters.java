package com.teldavel.client.util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Stand-in (stubs/) for the TeldaVel client library: the parameters of one request, a name once for each
 * value. Null values are not sent.
 */
public class RequestParameters extends ArrayList<NameValuePair> {

	public void add(String name, String... values) {
		if (values != null) {
			for (String value : values) {
				if (value != null) {
					add(new BasicNameValuePair(name, value));
				}
			}
		}
	}
}
