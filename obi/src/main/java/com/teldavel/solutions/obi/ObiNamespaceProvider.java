package com.teldavel.solutions.obi;

import com.teldavel.junit.TeldaVelNamespaceProvider;

import java.util.List;

import org.jdom2.Namespace;

public class ObiNamespaceProvider extends TeldaVelNamespaceProvider {

	@Override
	protected List<Namespace> buildListOfNamespaces() {
		// Adds the prefixes used in this package's XPath expressions, such as obj, obi, link,
		// source and sec, to the base TeldaVel list.
		List<Namespace> list = super.buildListOfNamespaces();
		list.add(Namespace.getNamespace("dcterms", "http://purl.org/dc/terms/"));
		list.add(Namespace.getNamespace("ism", "urn:us:gov:ic:ism:v2"));
		list.add(Namespace.getNamespace("link", "http://teldavel.com/solutions/obi/object/link"));
		list.add(Namespace.getNamespace("obi", "http://teldavel.com/solutions/obi"));
		list.add(Namespace.getNamespace("obj", "http://teldavel.com/solutions/obi/object"));
		list.add(Namespace.getNamespace("ont", "http://teldavel.com/solutions/obi/ontology"));
		list.add(Namespace.getNamespace("sec", "http://teldavel.com/xdmp/security"));
		list.add(Namespace.getNamespace("source", "http://teldavel.com/solutions/obi/source"));
		return list;
	}

}
