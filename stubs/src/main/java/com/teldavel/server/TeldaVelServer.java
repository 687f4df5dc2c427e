package com.teldavel.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.Text;
import org.jdom2.filter.Filter;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.springframework.util.StreamUtils;

/**
 * Stand-in (stubs/) for a TeldaVel server with the OBI extensions installed: a plain in-memory HTTP
 * server on loopback, speaking the replacement client's own protocol (/documents, /search, /values,
 * /eval and /resources). It checks no password, runs no transforms and knows only the query shapes
 * that the OBI code sends to /eval. Start it with: java com.teldavel.server.TeldaVelServer PORT
 */
public class TeldaVelServer {

	static final Namespace PROP = Namespace.getNamespace("prop", "http://teldavel.com/xdmp/property");
	static final Namespace SEM = Namespace.getNamespace("sem", "http://teldavel.com/semantics");
	static final Namespace SEARCH = Namespace.getNamespace("search", "http://teldavel.com/appservices/search");
	static final Namespace SEC = Namespace.getNamespace("sec", "http://teldavel.com/xdmp/security");

	static final ObjectMapper mapper = new ObjectMapper();

	private static TeldaVelServer running;

	/** Documents by URI, in storage order. */
	final Map<String, Doc> docs = new LinkedHashMap<>();
	final Map<String, Options> options = new HashMap<>();
	private final ObiExtensions obi = new ObiExtensions(this);

	/**
	 * Starts the server on the loopback address once for this JVM; later calls return the same one.
	 */
	public static synchronized TeldaVelServer start(int port) throws IOException {
		if (running == null) {
			TeldaVelServer server = new TeldaVelServer();
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			http.createContext("/", server::handle);
			http.start();
			running = server;
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("Stand-in TeldaVel server listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + args[0]);
	}

	/** One stored document: XML or text, with its collections, properties and permissions. */
	static class Doc {
		Element xml;
		String text;
		final Set<String> collections = new LinkedHashSet<>();
		Element properties;
		final List<String[]> permissions = new ArrayList<>();

		Element properties() {
			if (properties == null) {
				properties = new Element("properties", PROP);
			}
			return properties;
		}

		void setCollections(String... collections) {
			this.collections.clear();
			this.collections.addAll(Arrays.asList(collections));
		}
	}

	/** Search options: an optional collection, constraints and values lexicons, each an element. */
	static class Options {
		final String collection;
		final Map<String, Filter<Element>> constraints = new LinkedHashMap<>();
		final Map<String, Filter<Element>> values = new HashMap<>();

		Options(String collection) {
			this.collection = collection;
		}
	}

	/** An error answered with its HTTP status. */
	static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** One HTTP request: its parameters, its body and the user named by the OBP-USERNAME header. */
	static class Request {
		final String method;
		final Map<String, List<String>> params = new HashMap<>();
		final byte[] body;
		final String contentType;
		final String user;

		Request(HttpExchange exchange) throws IOException {
			method = exchange.getRequestMethod();
			for (NameValuePair pair : URLEncodedUtils.parse(exchange.getRequestURI(), StandardCharsets.UTF_8)) {
				params.computeIfAbsent(pair.getName(), name -> new ArrayList<>()).add(pair.getValue());
			}
			body = StreamUtils.copyToByteArray(exchange.getRequestBody());
			contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			user = exchange.getRequestHeaders().getFirst("OBP-USERNAME");
		}

		String param(String name) {
			List<String> values = params(name);
			return values.isEmpty() ? null : values.get(0);
		}

		List<String> params(String name) {
			return params.getOrDefault(name, Collections.emptyList());
		}

		String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	{
		Options objectOptions = new Options(null);
		objectOptions.constraints.put("id", Filters.element("id", ObiExtensions.OBJ));
		objectOptions.values.put("source-id", Filters.element("id", ObiExtensions.SOURCE));
		options.put("object-options", objectOptions);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String type = "text/plain";
		byte[] out;
		try {
			Object answer = route(new Request(exchange), exchange.getRequestURI().getPath());
			if (answer instanceof Element) {
				type = "application/xml";
				out = new XMLOutputter().outputString((Element) answer).getBytes(StandardCharsets.UTF_8);
			} else if (answer instanceof JsonNode) {
				type = "application/json";
				out = mapper.writeValueAsBytes(answer);
			} else {
				out = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Fail e) {
			status = e.status;
			out = e.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream body = exchange.getResponseBody()) {
			body.write(out);
		}
	}

	private Object route(Request request, String path) {
		if (path.equals("/documents")) {
			return documents(request);
		} else if (path.equals("/search")) {
			return search(request);
		} else if (path.startsWith("/values/")) {
			return values(request, path.substring("/values/".length()));
		} else if (path.equals("/eval")) {
			return eval(request.bodyText().trim());
		} else if (path.startsWith("/resources/")) {
			return obi.resource(path.substring("/resources/".length()), request);
		}
		throw new Fail(404, "No such endpoint: " + path);
	}

	Doc get(String uri) {
		Doc doc = docs.get(uri);
		if (doc == null) {
			throw new Fail(404, "No document at " + uri);
		}
		return doc;
	}

	/** Stores XML content at a URI, keeping the document's place in storage order. */
	Doc put(String uri, Element xml, String... collections) {
		Doc doc = docs.computeIfAbsent(uri, u -> new Doc());
		doc.xml = xml;
		doc.setCollections(collections);
		return doc;
	}

	static Element parse(String xml) {
		try {
			return new SAXBuilder().build(new StringReader(xml)).detachRootElement();
		} catch (Exception e) {
			throw new Fail(400, "Unable to parse XML: " + e.getMessage());
		}
	}

	private Object documents(Request request) {
		String uri = request.param("uri");
		if (request.method.equals("PUT")) {
			Doc doc = docs.computeIfAbsent(uri, u -> new Doc());
			try {
				doc.xml = new SAXBuilder().build(new ByteArrayInputStream(request.body)).detachRootElement();
				doc.text = null;
			} catch (Exception notXml) {
				doc.xml = null;
				doc.text = request.bodyText();
			}
			return "";
		}
		Doc doc = get(uri);
		switch (String.valueOf(request.param("category"))) {
		case "collections":
			return String.join("\n", doc.collections);
		case "properties":
			return doc.properties();
		default:
			return doc.xml != null ? doc.xml : doc.text;
		}
	}

	/** The URIs that match a search request, in storage order. */
	private List<String> match(Request request) {
		String optionsName = request.param("options");
		Options opts = optionsName == null ? null : options.get(optionsName);
		if (optionsName != null && opts == null) {
			throw new Fail(400, "No search options named " + optionsName);
		}
		List<String> terms = new ArrayList<>();
		for (String q : request.params("q")) {
			terms.addAll(Arrays.asList(q.trim().split("\\s+")));
		}
		terms.remove("");
		List<String> collections = request.params("collection");
		List<String> uris = new ArrayList<>();
		for (Map.Entry<String, Doc> entry : docs.entrySet()) {
			Doc doc = entry.getValue();
			boolean matches = (opts == null || opts.collection == null || doc.collections.contains(opts.collection))
					&& (collections.isEmpty() || !Collections.disjoint(collections, doc.collections));
			for (String term : terms) {
				matches = matches && matches(opts, doc, term);
			}
			if (matches) {
				uris.add(entry.getKey());
			}
		}
		return uris;
	}

	/** A "constraint:value" term matches the constraint's element; any other term is a word of the text. */
	private boolean matches(Options opts, Doc doc, String term) {
		int colon = term.indexOf(':');
		if (opts != null && colon > 0 && opts.constraints.containsKey(term.substring(0, colon))) {
			return doc.xml != null && valuesOf(doc, opts.constraints.get(term.substring(0, colon))).stream()
					.anyMatch(term.substring(colon + 1)::equalsIgnoreCase);
		}
		Set<String> words = new HashSet<>();
		String text = doc.text != null ? doc.text : "";
		if (doc.xml != null) {
			for (Text node : doc.xml.getDescendants(Filters.text())) {
				text += " " + node.getText();
			}
		}
		words.addAll(Arrays.asList(text.toLowerCase().split("[^\\p{L}\\p{N}]+")));
		return words.contains(term.toLowerCase());
	}

	private static List<String> valuesOf(Doc doc, Filter<Element> element) {
		List<String> values = new ArrayList<>();
		if (doc.xml != null) {
			for (Element e : doc.xml.getDescendants(element)) {
				values.add(e.getText());
			}
		}
		return values;
	}

	private Element search(Request request) {
		List<String> uris = match(request);
		Element response = new Element("response", SEARCH).setAttribute("total", String.valueOf(uris.size()));
		for (String uri : uris) {
			response.addContent(new Element("result", SEARCH).setAttribute("uri", uri));
		}
		Options opts = options.get(String.valueOf(request.param("options")));
		if (opts != null) {
			for (Map.Entry<String, Filter<Element>> constraint : opts.constraints.entrySet()) {
				Element facet = new Element("facet", SEARCH).setAttribute("name", constraint.getKey());
				for (Map.Entry<String, Integer> value : frequencies(uris, constraint.getValue(), true).entrySet()) {
					facet.addContent(new Element("facet-value", SEARCH).setAttribute("name", value.getKey())
							.setAttribute("count", String.valueOf(value.getValue())).setText(value.getKey()));
				}
				response.addContent(facet);
			}
		}
		return response;
	}

	/** Sorted values of an element in the given documents, with the number of documents (or of occurrences). */
	private Map<String, Integer> frequencies(List<String> uris, Filter<Element> element, boolean perDocument) {
		Map<String, Integer> counts = new TreeMap<>();
		for (String uri : uris) {
			List<String> values = valuesOf(docs.get(uri), element);
			for (String value : perDocument ? new LinkedHashSet<>(values) : values) {
				counts.merge(value, 1, Integer::sum);
			}
		}
		return counts;
	}

	private ArrayNode values(Request request, String name) {
		Filter<Element> element = options.getOrDefault(String.valueOf(request.param("options")), new Options(null)).values.get(name);
		if (element == null) {
			throw new Fail(400, "No values named " + name + " in options " + request.param("options"));
		}
		ArrayNode values = mapper.createArrayNode();
		for (Map.Entry<String, Integer> value : frequencies(match(request), element, false).entrySet()) {
			values.addObject().put("value", value.getKey()).put("frequency", value.getValue());
		}
		return values;
	}

	private static final Pattern INSERT = Pattern.compile("(?s)xdmp:document-insert\\('([^']*)', (<.*>), (.*)\\)");
	private static final Pattern PERMISSION = Pattern.compile("xdmp:permission\\('([^']*)', '([^']*)'\\)");
	private static final Pattern PROPERTIES = Pattern.compile("xdmp:document-properties\\('([^']*)'\\)");
	private static final Pattern NODE_REPLACE = Pattern.compile(
			"xdmp:node-replace\\(fn:doc\\('([^']*)'\\)/element\\(\\)/\\*:metadata/@(\\w+), attribute \\2 \\{'([^']*)'\\}\\)");
	private static final Pattern GET_PERMISSIONS = Pattern.compile("xdmp:document-get-permissions\\('([^']*)'\\)");
	private static final Pattern NAMESPACE = Pattern.compile("declare namespace (\\w+) = '([^']*)'");
	private static final Pattern DIRECTORY = Pattern.compile("cts:directory-query\\('([^']*)'\\)");
	private static final Pattern RANGE = Pattern.compile("cts:element-range-query\\(xs:QName\\('(\\w+):([\\w-]+)'\\), '=', '([^']*)'\\)");

	/**
	 * Answers the few query shapes that the OBI code sends; any other query is a 400.
	 */
	private Object eval(String query) {
		Matcher m;
		if ((m = GET_PERMISSIONS.matcher(query)).find()) {
			Element permissions = new Element("permissions", SEC);
			for (String[] permission : get(m.group(1)).permissions) {
				permissions.addContent(new Element("permission", SEC)
						.addContent(new Element("capability", SEC).setText(permission[1]))
						.addContent(new Element("role-id", SEC).setText(Long.toString(permission[0].hashCode() & 0xffffffffL)))
						.addContent(new Element("role-name", SEC).setText(permission[0])));
			}
			return permissions;
		}
		if ((m = INSERT.matcher(query)).matches()) {
			Doc doc = put(m.group(1), parse(m.group(2).replace("{{", "{").replace("}}", "}")));
			doc.permissions.clear();
			for (Matcher p = PERMISSION.matcher(m.group(3)); p.find();) {
				doc.permissions.add(new String[] { p.group(1), p.group(2) });
			}
			return "";
		}
		if ((m = PROPERTIES.matcher(query)).matches()) {
			return get(m.group(1)).properties();
		}
		if ((m = NODE_REPLACE.matcher(query)).matches()) {
			for (Element child : get(m.group(1)).xml.getChildren()) {
				if (child.getName().equals("metadata")) {
					child.setAttribute(m.group(2), m.group(3));
				}
			}
			return "";
		}
		if (query.contains("cts:uris(") && (m = DIRECTORY.matcher(query)).find()) {
			String directory = m.group(1);
			Map<String, Namespace> prefixes = new HashMap<>();
			for (Matcher ns = NAMESPACE.matcher(query); ns.find();) {
				prefixes.put(ns.group(1), Namespace.getNamespace(ns.group(1), ns.group(2)));
			}
			List<String> uris = new ArrayList<>();
			for (Map.Entry<String, Doc> entry : docs.entrySet()) {
				boolean matches = entry.getKey().startsWith(directory);
				for (Matcher range = RANGE.matcher(query); range.find();) {
					matches = matches && valuesOf(entry.getValue(), Filters.element(range.group(2), prefixes.get(range.group(1)))).contains(range.group(3));
				}
				if (matches) {
					uris.add(entry.getKey());
				}
			}
			return String.join("\n", uris);
		}
		throw new Fail(400, "The stand-in server does not evaluate this query: " + query);
	}
}
