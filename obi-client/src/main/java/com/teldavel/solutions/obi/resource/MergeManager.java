/*
 * Posts merge requests that name two ids, primaryId and secondaryId, as request parameters, either
 * with a JSON body parsed from a string or with an empty body; the response is read as a string
 * and not returned.
 */
package com.teldavel.solutions.obi.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.teldavel.client.io.JacksonHandle;
import com.teldavel.client.io.StringHandle;
import com.teldavel.client.util.RequestParameters;
import com.rjrudin.teldavel.client.ResourceManagerSupport;

public class MergeManager extends ResourceManagerSupport{

	/**
	 * Created on the first parseJson call and reused after that.
	 */
	private ObjectMapper objectMapper;

	@Override
	protected String getResourceName() {
		return "merge";
	}

	public void merge(String primaryId, String secondaryId) {
		merge(primaryId, secondaryId, null);
	}

	public void merge(String primaryId, String secondaryId, String mergeInputJson) {
		RequestParameters params = new RequestParameters();
		params.add("primaryId", primaryId);
		params.add("secondaryId", secondaryId);
		// A null mergeInputJson sends an empty string body in place of JSON.
		if (mergeInputJson != null) {
			getServices().post(params, new JacksonHandle(parseJson(mergeInputJson)), new StringHandle());
		} else {
			getServices().post(params, new StringHandle(""), new StringHandle());
		}
	}

	private JsonNode parseJson(String json) {
		if (objectMapper == null) {
			objectMapper = new ObjectMapper();
		}
		try {
			return objectMapper.readTree(json);
		} catch (Exception e) {
			throw new RuntimeException("Unable to read JSON string: " + e.getMessage(), e);
		}
	}
}
