/*
 * Connects as a fixed user and makes two sources. It then stores a person and an organization
 * under the first source, adds a nickname to the person from the second, and links the person to
 * the organization. Each create returns an id that later calls take, so the steps must run in this
 * order. The person is printed last, and the client is released only after every manager is done
 * with it.
 */
package com.teldavel.solutions.obi.example;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.teldavel.client.DatabaseClient;
import com.teldavel.solutions.obi.JsonObject;
import com.teldavel.solutions.obi.Name;
import com.teldavel.solutions.obi.ObiClient;
import com.teldavel.solutions.obi.PropertyValue;
import com.teldavel.solutions.obi.resource.LinkManager;
import com.teldavel.solutions.obi.resource.ObjectManager;
import com.teldavel.solutions.obi.resource.SourceManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The README's example: stores two objects with their sources and a link between them on the server
 * at the given host and port (default localhost 8042), then prints one of them as JSON.
 */
public class ObiExample {

	public static void main(String[] args) throws Exception {
		// One argument changes only the host. A port that is not a number throws
		// NumberFormatException before any connection is made.
		DatabaseClient client = new ObiClient().host(args.length > 0 ? args[0] : "localhost")
				.port(args.length > 1 ? Integer.parseInt(args[1]) : 8042).user("obi-example").password("obi-example").connect();

		SourceManager sources = new SourceManager();
		sources.setDatabaseClient(client);
		String personnelFile = sources.createSource("Personnel file");
		String interview = sources.createSourceWithXmlContent("Interview", "<p>Jane is called Jo.</p>");

		// A LinkedHashMap keeps name ahead of rank in the written JSON.
		Map<String, Object> properties = new LinkedHashMap<>();
		properties.put("name", new Name("Jane", "Doe"));
		properties.put("rank", PropertyValue.withClassification("Captain", "U"));
		// The JSON is built once, before the anonymous JsonObject, so toJson always returns the
		// same text. Its single key, person, matches getObjectType.
		String json = new ObjectMapper().writeValueAsString(Collections.singletonMap("person", properties));
		JsonObject person = new JsonObject() {
			public String getObjectType() {
				return "person";
			}

			public String toJson() {
				return json;
			}
		};

		ObjectManager objects = new ObjectManager(client);
		String jane = objects.create(personnelFile, person);
		// Unlike create, this call takes raw JSON text whose single key names the type, here
		// organization.
		String acme = objects.createFromJson(personnelFile, "{\"organization\": {\"name\": \"Acme\"}}");
		// The details JSON uses the same person key as the stored object, and the interview source
		// id is passed along with it.
		objects.addDetails(jane, interview, "{\"person\": {\"nickname\": \"Jo\"}}");

		LinkManager links = new LinkManager();
		links.setDatabaseClient(client);
		links.createLink(personnelFile, jane, "worksFor", acme);

		// getObjectAsJson returns a Jackson tree, which toPrettyString prints indented.
		System.out.println(objects.getObjectAsJson(jane, null).toPrettyString());
		client.release();
	}
}
