package com.teldavel.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.teldavel.server.TeldaVelServer.Doc;
import com.teldavel.server.TeldaVelServer.Fail;
import com.teldavel.server.TeldaVelServer.Options;
import com.teldavel.server.TeldaVelServer.Request;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.filter.Filters;
import org.jdom2.output.XMLOutputter;

/**
 * Stand-in (stubs/) for the OBI extensions of a TeldaVel server: the resources that the OBI resource
 * managers call, keeping sources, objects, revisions, links and object definitions as documents in
 * the stand-in server.
 */
class ObiExtensions {

	static final Namespace OBI = Namespace.getNamespace("obi", "http://teldavel.com/solutions/obi");
	static final Namespace OBJ = Namespace.getNamespace("obj", "http://teldavel.com/solutions/obi/object");
	static final Namespace SOURCE = Namespace.getNamespace("source", "http://teldavel.com/solutions/obi/source");
	static final Namespace LINK = Namespace.getNamespace("link", "http://teldavel.com/solutions/obi/object/link");
	static final Namespace ONT = Namespace.getNamespace("ont", "http://teldavel.com/solutions/obi/ontology");
	static final Namespace DCTERMS = Namespace.getNamespace("dcterms", "http://purl.org/dc/terms/");
	static final Namespace ISM = Namespace.getNamespace("ism", "urn:us:gov:ic:ism:v2");
	static final Namespace OWL = Namespace.getNamespace("owl", "http://www.w3.org/2002/07/owl#");
	static final Namespace RDF = Namespace.getNamespace("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
	static final Namespace RDFS = Namespace.getNamespace("rdfs", "http://www.w3.org/2000/01/rdf-schema#");

	static final String COLL_OBJECTS = "http://teldavel.com/solutions/obi/object";
	static final String COLL_DELETED_OBJECTS = "http://teldavel.com/solutions/obi/object/deleted";
	static final String COLL_REVISIONS = "http://teldavel.com/solutions/obi/revision";
	static final String COLL_DELETED_REVISIONS = "http://teldavel.com/solutions/obi/revision/deleted";
	static final String COLL_SOURCES = "http://teldavel.com/solutions/obi/source";
	static final String ROOT = "/teldavel.solutions.obi/";

	private final TeldaVelServer server;

	ObiExtensions(TeldaVelServer server) {
		this.server = server;
	}

	Object resource(String name, Request r) {
		String method = r.method;
		switch (name + " " + method) {
		case "sources POST":
			return createSource(r);
		case "objects POST":
			return r.param("id") == null ? json("objectId", createObject(r.param("sourceId"), typedBody(r), r, r.params("additionalCollections")))
					: json("revisionId", addDetails(r));
		case "objects GET":
			return getObject(r);
		case "objects DELETE":
			if (r.param("sourceId") != null) {
				retireRevisions(r.param("id"), r.param("sourceId"));
				rebuild(r.param("id"), r);
			} else {
				deleteObject(r.param("id"));
			}
			return "";
		case "links POST":
			return json("linkId", createLink(r));
		case "links GET":
			ObjectNode linked = TeldaVelServer.mapper.createObjectNode();
			for (Doc link : activeLinks(r.param("objectId"))) {
				String other = linkEnd(link, "fromId").equals(r.param("objectId")) ? linkEnd(link, "toId") : linkEnd(link, "fromId");
				String label = server.get(objectUri(other)).xml.getChild("metadata", OBI).getChildText("label", OBJ);
				linked.put(other, label == null ? "" : label);
			}
			return linked;
		case "links DELETE":
			ArrayNode deleted = TeldaVelServer.mapper.createArrayNode();
			for (Doc link : activeLinks(r.param("fromId"))) {
				if (linkEnd(link, "fromId").equals(r.param("fromId")) && linkEnd(link, "toId").equals(r.param("toId"))) {
					deleted.add(deleteLink(link));
				}
			}
			return deleted;
		case "merge POST":
			merge(r.param("primaryId"), r.param("secondaryId"), r);
			return "";
		case "object-sources GET":
			return objectSources(r);
		case "ontology POST":
			return installOntology(TeldaVelServer.parse(r.bodyText()), r.param("preview") != null);
		case "object-def GET":
			ObjectNode types = TeldaVelServer.mapper.createObjectNode();
			objectDefs().forEach((type, properties) -> properties.forEach(types.putArray(type)::add));
			return types;
		case "object-def POST":
			ArrayNode names = TeldaVelServer.mapper.createArrayNode();
			objectDefs().forEach((type, properties) -> {
				Options options = new Options(type);
				for (String property : properties) {
					options.constraints.put(type + "_" + property, Filters.element(property, Namespace.NO_NAMESPACE));
				}
				server.options.put(type, options);
				names.add(type);
			});
			return names;
		case "forms GET":
			List<String> properties = objectDefs().get(r.param("type"));
			if (properties == null) {
				throw new Fail(404, "No object definition for type " + r.param("type"));
			}
			Element form = new Element("form").setAttribute("name", r.param("type"));
			for (String property : properties) {
				form.addContent(new Element("label").addContent(property + " ").addContent(new Element("input").setAttribute("name", property)));
			}
			return form;
		default:
			throw new Fail(404, "No resource extension for " + name + " " + method);
		}
	}

	private static ObjectNode json(String name, String value) {
		return TeldaVelServer.mapper.createObjectNode().put(name, value);
	}

	static String objectUri(String id) {
		return ROOT + "object/" + id + ".xml";
	}

	private static String sourceUri(String id) {
		return ROOT + "source/" + id + ".xml";
	}

	/**
	 * New metadata, stamped now; the created stamps are kept from the previous metadata when there is one.
	 */
	private static Element metadata(Request r, Element previous) {
		String now = Instant.now().toString();
		Element metadata = new Element("metadata", OBI);
		stamp(metadata, "createdBy", previous == null ? r.user : previous.getAttributeValue("createdBy"));
		stamp(metadata, "createdDateTime", previous == null ? now : previous.getAttributeValue("createdDateTime"));
		stamp(metadata, "lastUpdatedBy", r.user);
		stamp(metadata, "lastUpdatedDateTime", now);
		return metadata;
	}

	private static void stamp(Element element, String name, String value) {
		if (value != null) {
			element.setAttribute(name, value);
		}
	}

	private static Element text(Namespace ns, String name, String text) {
		return new Element(name, ns).setText(text);
	}

	private Object createSource(Request r) {
		String id = UUID.randomUUID().toString();
		Element metadata = metadata(r, null).addContent(text(SOURCE, "id", id)).addContent(text(DCTERMS, "title", r.param("title")));
		for (String name : new String[] { "dataset", "contentDateTime", "filename" }) {
			if (r.param(name) != null) {
				metadata.addContent(text(SOURCE, name, r.param(name)));
			}
		}
		Element content = new Element("content", SOURCE);
		if (r.contentType.startsWith("application/xml") && r.body.length > 0) {
			content.addContent(TeldaVelServer.parse(r.bodyText()));
		} else if (r.contentType.startsWith("application/octet-stream")) {
			content.setText(Base64.getEncoder().encodeToString(r.body));
		} else {
			content.setText(r.bodyText());
		}
		server.put(sourceUri(id), new Element("source", SOURCE).addContent(metadata).addContent(content), COLL_SOURCES);
		return json("sourceId", id);
	}

	/**
	 * The body as plain XML: the root names the type and its children are the values. JSON is turned
	 * into that shape first.
	 */
	private static Element typedBody(Request r) {
		if (r.contentType.startsWith("application/json")) {
			try {
				Map.Entry<String, JsonNode> type = TeldaVelServer.mapper.readTree(r.body).fields().next();
				Element holder = new Element("holder");
				addJson(holder, type.getKey(), type.getValue());
				return holder.getChildren().get(0).detach();
			} catch (IOException e) {
				throw new Fail(400, "Unable to read JSON: " + e.getMessage());
			}
		}
		return TeldaVelServer.parse(r.bodyText());
	}

	/**
	 * An array gives one value each; an object with a "value" key is a value with an optional banner;
	 * another object is a compound value.
	 */
	private static void addJson(Element parent, String name, JsonNode value) {
		if (value.isArray()) {
			value.forEach(item -> addJson(parent, name, item));
			return;
		}
		if (value.isNull()) {
			return;
		}
		Element element = name.startsWith("link:") ? new Element(name.substring(5), LINK) : new Element(name);
		if (value.isObject() && value.has("value")) {
			element.setText(value.get("value").asText());
			if (value.path("banner").has("classification")) {
				element.setAttribute("classification", value.get("banner").get("classification").asText(), ISM);
			}
		} else if (value.isObject()) {
			value.fields().forEachRemaining(field -> addJson(element, field.getKey(), field.getValue()));
		} else {
			element.setText(value.asText());
		}
		parent.addContent(element);
	}

	/**
	 * Wraps each value of plain XML in an obj:property, which carries the value's banner.
	 */
	private static Element wrap(Element plain) {
		Element wrapped = new Element(plain.getName(), plain.getNamespace());
		for (Element child : plain.getChildren()) {
			Element property = new Element("property", OBJ);
			Attribute banner = child.getAttribute("classification", ISM);
			if (banner != null) {
				property.setAttribute(banner.clone());
			}
			property.addContent(child.getChildren().isEmpty() ? text(child.getNamespace(), child.getName(), child.getText()) : wrap(child));
			wrapped.addContent(property);
		}
		return wrapped;
	}

	private String createObject(String sourceId, Element plain, Request r, List<String> additionalCollections) {
		String id = UUID.randomUUID().toString();
		addRevision(id, sourceId, plain, r);
		Set<String> collections = new LinkedHashSet<>();
		collections.add(COLL_OBJECTS);
		collections.add(plain.getName());
		collections.addAll(additionalCollections);
		server.put(objectUri(id), null, collections.toArray(new String[0]));
		rebuild(id, r);
		return id;
	}

	private String addRevision(String objectId, String sourceId, Element plain, Request r) {
		String id = UUID.randomUUID().toString();
		Element metadata = metadata(r, null).addContent(text(OBJ, "id", objectId)).addContent(text(SOURCE, "id", sourceId));
		Element content = new Element("content", OBJ).addContent(wrap(plain));
		server.put(ROOT + "revision/" + id + ".xml", new Element("revision", OBJ).addContent(metadata).addContent(content), COLL_REVISIONS);
		return id;
	}

	/**
	 * With edit=true, the source's earlier revisions of the object are deleted first.
	 */
	private String addDetails(Request r) {
		String id = r.param("id");
		server.get(objectUri(id));
		if ("true".equals(r.param("edit"))) {
			retireRevisions(id, r.param("sourceId"));
		}
		String revisionId = addRevision(id, r.param("sourceId"), typedBody(r), r);
		rebuild(id, r);
		return revisionId;
	}

	/** The active revisions of an object, in storage order. */
	private List<Doc> activeRevisions(String objectId) {
		List<Doc> revisions = new ArrayList<>();
		for (Doc doc : server.docs.values()) {
			if (doc.collections.contains(COLL_REVISIONS) && objectId.equals(doc.xml.getChild("metadata", OBI).getChildText("id", OBJ))) {
				revisions.add(doc);
			}
		}
		return revisions;
	}

	private static String sourceOf(Doc revision) {
		return revision.xml.getChild("metadata", OBI).getChildText("id", SOURCE);
	}

	private void retireRevisions(String objectId, String sourceId) {
		for (Doc revision : activeRevisions(objectId)) {
			if (sourceId == null || sourceId.equals(sourceOf(revision))) {
				revision.setCollections(COLL_DELETED_REVISIONS);
			}
		}
	}

	private void rebuild(String id, Request r) {
		Doc master = server.get(objectUri(id));
		Element previous = master.xml == null ? null : master.xml.getChild("metadata", OBI);
		master.xml = buildMaster(id, metadata(r, previous), null, master.xml);
	}

	/**
	 * The master document from the object's active revisions (only those of the given sources, when
	 * given): each distinct property once, in first-seen order, with the number of sources that give it.
	 */
	private Element buildMaster(String id, Element metadata, Collection<String> onlySources, Element previous) {
		String type = previous == null ? null : previous.getChild("content", OBJ).getChildren().get(0).getName();
		Set<String> sourceIds = new LinkedHashSet<>();
		Map<String, Element> properties = new LinkedHashMap<>();
		Map<String, Set<String>> sourcesOfProperty = new LinkedHashMap<>();
		for (Doc revision : activeRevisions(id)) {
			String sourceId = sourceOf(revision);
			if (onlySources != null && !onlySources.contains(sourceId)) {
				continue;
			}
			sourceIds.add(sourceId);
			Element typed = revision.xml.getChild("content", OBJ).getChildren().get(0);
			type = typed.getName();
			for (Element property : typed.getChildren()) {
				String key = new XMLOutputter().outputString(property);
				properties.putIfAbsent(key, property.clone());
				sourcesOfProperty.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(sourceId);
			}
		}
		metadata.addContent(text(OBJ, "id", id));
		Element typed = new Element(type);
		for (Map.Entry<String, Element> property : properties.entrySet()) {
			typed.addContent(property.getValue().setAttribute("sourceCount", String.valueOf(sourcesOfProperty.get(property.getKey()).size())));
			Element value = property.getValue().getChildren().get(0);
			if (value.getName().equals("name") && metadata.getChild("label", OBJ) == null) {
				metadata.addContent(text(OBJ, "label", String.join(" ", leafTexts(value, new ArrayList<>()))));
			}
		}
		Element sourceIdsElement = new Element("sourceIds", OBJ).setAttribute("count", String.valueOf(sourceIds.size()));
		sourceIds.forEach(sourceId -> sourceIdsElement.addContent(text(SOURCE, "id", sourceId)));
		return new Element("object", OBJ).addContent(metadata).addContent(sourceIdsElement).addContent(new Element("content", OBJ).addContent(typed));
	}

	private static List<String> leafTexts(Element element, List<String> texts) {
		if (element.getChildren().isEmpty()) {
			texts.add(element.getText());
		}
		element.getChildren().forEach(child -> leafTexts(child, texts));
		return texts;
	}

	private Object getObject(Request r) {
		String id = r.param("id");
		Element master = server.get(objectUri(id)).xml;
		if (!r.params("sourceIds").isEmpty()) {
			Element metadata = master.getChild("metadata", OBI).clone();
			metadata.removeContent();
			master = buildMaster(id, metadata, r.params("sourceIds"), master);
		}
		Element typed = master.getChild("content", OBJ).getChildren().get(0);
		if ("json".equals(r.param("format"))) {
			ObjectNode object = json("id", id);
			object.set(typed.getName(), toJson(typed));
			return object;
		} else if ("html".equals(r.param("format"))) {
			StringBuilder html = new StringBuilder("<table>");
			for (Element property : typed.getChildren()) {
				Element value = property.getChildren().get(0);
				html.append("<tr><th>").append(value.getName()).append("</th><td>").append(String.join(" ", leafTexts(value, new ArrayList<>()))).append("</td></tr>");
			}
			return html.append("</table>").toString();
		}
		return master;
	}

	/**
	 * The properties of a typed element in the shape that objects are created from.
	 */
	private static ObjectNode toJson(Element typed) {
		ObjectNode node = TeldaVelServer.mapper.createObjectNode();
		for (Element property : typed.getChildren()) {
			Element value = property.getChildren().get(0);
			JsonNode json = TextNode.valueOf(value.getText());
			if (!value.getChildren().isEmpty()) {
				json = toJson(value);
			} else if (property.getAttribute("classification", ISM) != null) {
				ObjectNode withBanner = json("value", value.getText());
				withBanner.putObject("banner").put("classification", property.getAttributeValue("classification", ISM));
				json = withBanner;
			}
			String key = (value.getNamespace() == LINK ? "link:" : "") + value.getName();
			JsonNode existing = node.get(key);
			if (existing == null) {
				node.set(key, json);
			} else if (existing.isArray()) {
				((ArrayNode) existing).add(json);
			} else {
				node.putArray(key).add(existing).add(json);
			}
		}
		return node;
	}

	/**
	 * Moves the object to the deleted objects collection and its revisions to the deleted revisions
	 * collection; each link that touches it is deleted, and its triples kept in the object's properties.
	 */
	private void deleteObject(String id) {
		Doc master = server.get(objectUri(id));
		Element triples = new Element("triples", TeldaVelServer.SEM);
		for (Doc link : activeLinks(id)) {
			Doc linkTriples = server.docs.get(triplesUri(linkId(link)));
			if (linkTriples != null) {
				triples.addContent(linkTriples.xml.cloneContent());
			}
			deleteLink(link);
		}
		if (triples.getContentSize() > 0) {
			master.properties().addContent(new Element("linksWhenDeleted", OBJ).addContent(triples));
		}
		retire(id);
	}

	private void retire(String id) {
		server.get(objectUri(id)).setCollections(COLL_DELETED_OBJECTS);
		retireRevisions(id, null);
	}

	private String createLink(Request r) {
		String from = r.param("fromObjectId"), to = r.param("toObjectId");
		Element link = new Element("link").addContent(text(LINK, "fromId", from)).addContent(text(LINK, "toId", to))
				.addContent(text(LINK, "type", r.param("type")));
		String linkId = createObject(r.param("sourceId"), link, r, r.params("additionalCollections"));
		Element triples = new Element("triples", TeldaVelServer.SEM).addContent(triple(from, r.param("type"), to));
		if (r.param("reverseType") != null) {
			triples.addContent(triple(to, r.param("reverseType"), from));
		}
		server.put(triplesUri(linkId), triples);
		return linkId;
	}

	private static Element triple(String subject, String predicate, String object) {
		return new Element("triple", TeldaVelServer.SEM).addContent(text(TeldaVelServer.SEM, "subject", subject))
				.addContent(text(TeldaVelServer.SEM, "predicate", predicate)).addContent(text(TeldaVelServer.SEM, "object", object));
	}

	private static String linkId(Doc link) {
		return link.xml.getChild("metadata", OBI).getChildText("id", OBJ);
	}

	private static String triplesUri(String linkId) {
		return ROOT + "triples/" + linkId + ".xml";
	}

	private String deleteLink(Doc link) {
		server.docs.remove(triplesUri(linkId(link)));
		retire(linkId(link));
		return linkId(link);
	}

	private static String linkEnd(Doc link, String name) {
		return link.xml.getDescendants(Filters.element(name, LINK)).next().getText();
	}

	/** The active link objects with the object at either end. */
	private List<Doc> activeLinks(String objectId) {
		List<Doc> links = new ArrayList<>();
		for (Doc doc : server.docs.values()) {
			if (doc.collections.contains(COLL_OBJECTS) && doc.collections.contains("link")
					&& (linkEnd(doc, "fromId").equals(objectId) || linkEnd(doc, "toId").equals(objectId))) {
				links.add(doc);
			}
		}
		return links;
	}

	/**
	 * The secondary's active revisions go to the primary with a merge receipt, its links are pointed at
	 * the primary, and the secondary is deleted.
	 */
	private void merge(String primaryId, String secondaryId, Request r) {
		server.get(objectUri(primaryId));
		String now = Instant.now().toString();
		for (Doc revision : activeRevisions(secondaryId)) {
			Element metadata = revision.xml.getChild("metadata", OBI);
			metadata.getChild("id", OBJ).setText(primaryId);
			metadata.addContent(new Element("merge-receipt", OBJ).setAttribute("merged-id", secondaryId).setAttribute("merged-dateTime", now)
					.setText(r.bodyText()));
		}
		for (Doc link : activeLinks(secondaryId)) {
			List<Doc> linkDocs = activeRevisions(linkId(link));
			linkDocs.add(server.get(triplesUri(linkId(link))));
			for (Doc doc : linkDocs) {
				for (Element e : toList(doc.xml.getDescendants(Filters.element()))) {
					if (e.getText().equals(secondaryId)) {
						e.setText(primaryId);
					}
				}
			}
			rebuild(linkId(link), r);
		}
		retire(secondaryId);
		rebuild(primaryId, r);
	}

	/**
	 * The sources of the object's active revisions, limited to those that hold the property value
	 * (inside the compound property, when one is named).
	 */
	private ArrayNode objectSources(Request r) {
		ArrayNode sources = TeldaVelServer.mapper.createArrayNode();
		Set<String> seen = new LinkedHashSet<>();
		for (Doc revision : activeRevisions(r.param("id"))) {
			boolean holds = r.param("propertyName") == null;
			Element typed = revision.xml.getChild("content", OBJ).getChildren().get(0);
			for (Element scope : r.param("compoundPropertyName") == null ? Collections.singletonList(typed)
					: toList(typed.getDescendants(Filters.element(r.param("compoundPropertyName"))))) {
				for (Element value : scope.getDescendants(Filters.element(String.valueOf(r.param("propertyName"))))) {
					holds |= value.getText().equals(r.param("propertyValue"));
				}
			}
			String sourceId = sourceOf(revision);
			if (holds && seen.add(sourceId)) {
				String title = server.get(sourceUri(sourceId)).xml.getChild("metadata", OBI).getChildText("title", DCTERMS);
				sources.addObject().put("sourceId", sourceId).put("title", title);
			}
		}
		return sources;
	}

	private static List<Element> toList(Iterable<Element> elements) {
		List<Element> list = new ArrayList<>();
		elements.forEach(list::add);
		return list;
	}

	private String objectDefDirectory() {
		Doc config = server.docs.get(ROOT + "ontology-config.xml");
		return config == null ? "/ext/obi/object-def/" : config.xml.getChildText("objectDefDirectory", ONT);
	}

	/** The properties of each object type, from the ont:objectDef documents of the object-def directory. */
	private Map<String, List<String>> objectDefs() {
		Map<String, List<String>> defs = new LinkedHashMap<>();
		String directory = objectDefDirectory();
		server.docs.forEach((uri, doc) -> {
			if (uri.startsWith(directory) && doc.xml != null && doc.xml.getName().equals("objectDef") && doc.xml.getNamespace().equals(ONT)) {
				List<String> properties = new ArrayList<>();
				doc.xml.getChildren("property", ONT).forEach(property -> properties.add(property.getAttributeValue("name")));
				defs.put(doc.xml.getAttributeValue("type"), properties);
			}
		});
		return defs;
	}

	/**
	 * Each owl:Class becomes an object definition with the datatype and object properties whose domain
	 * names it; with preview, nothing is stored.
	 */
	private Element installOntology(Element rdf, boolean preview) {
		Element defs = new Element("objectDefs", ONT);
		for (Element owlClass : rdf.getChildren("Class", OWL)) {
			String type = localName(owlClass);
			Element def = new Element("objectDef", ONT).setAttribute("type", type);
			for (Element property : rdf.getChildren()) {
				Element domain = property.getChild("domain", RDFS);
				if (property.getNamespace().equals(OWL) && property.getName().matches("DatatypeProperty|ObjectProperty") && domain != null
						&& type.equals(localName(domain.getAttributeValue("resource", RDF)))) {
					def.addContent(new Element("property", ONT).setAttribute("name", localName(property)));
				}
			}
			defs.addContent(def);
			if (!preview) {
				server.put(objectDefDirectory() + type + ".xml", def.clone());
			}
		}
		return defs;
	}

	private static String localName(Element resource) {
		String about = resource.getAttributeValue("about", RDF);
		return localName(about != null ? about : resource.getAttributeValue("ID", RDF));
	}

	private static String localName(String uri) {
		return uri.substring(Math.max(uri.lastIndexOf('#'), uri.lastIndexOf('/')) + 1);
	}
}
