package com.teldavel.client;

import com.teldavel.client.extra.httpclient.HttpClientConfigurator;
import com.teldavel.client.io.Handle;
import com.teldavel.client.query.QueryManager;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Stand-in (stubs/) for the TeldaVel client library: a client for one server, sending every call
 * as HTTP through an Apache DefaultHttpClient that carries the user's credentials.
 */
@SuppressWarnings("deprecation")
public class DatabaseClient {

	private final String host;
	private final int port;
	private final DefaultHttpClient httpClient = new DefaultHttpClient();

	/**
	 * The credentials answer whichever authentication the server asks for; every configurator added to
	 * the DatabaseClientFactory is applied to the HttpClient here.
	 */
	DatabaseClient(String host, int port, String user, String password, List<HttpClientConfigurator> configurators) {
		this.host = host;
		this.port = port;
		httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, password));
		for (HttpClientConfigurator configurator : configurators) {
			configurator.configure(httpClient);
		}
	}

	public QueryManager newQueryManager() {
		return new QueryManager(this);
	}

	public void release() {
		httpClient.getConnectionManager().shutdown();
	}

	/**
	 * Sends one request and reads the answer into the given handle; an answer that is not 2xx throws a
	 * FailedRequestException with its status and body.
	 */
	public <T extends Handle> T send(String method, String path, List<NameValuePair> params, Handle input, T output) {
		try {
			RequestBuilder request = RequestBuilder.create(method)
					.setUri(new URIBuilder().setScheme("http").setHost(host).setPort(port).setPath(path).addParameters(params).build());
			if (input != null) {
				request.setEntity(new ByteArrayEntity(input.toBytes(), ContentType.create(input.getFormat().getMimeType(), StandardCharsets.UTF_8)));
			}
			HttpResponse response = httpClient.execute(request.build());
			byte[] body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
			int status = response.getStatusLine().getStatusCode();
			if (status / 100 != 2) {
				throw new FailedRequestException(status + " " + new String(body, StandardCharsets.UTF_8));
			}
			output.fromBytes(body);
			return output;
		} catch (IOException | URISyntaxException e) {
			throw new RuntimeException("Unable to send request to " + path + ": " + e.getMessage(), e);
		}
	}
}
