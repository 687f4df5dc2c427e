package com.teldavel.junit;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Namespace;

/**
 * Stand-in (stubs/) for the TeldaVel test framework: the prefixes of the server's own documents;
 * subclasses add theirs to a new list.
 */
public class TeldaVelNamespaceProvider implements NamespaceProvider {

	@Override
	public List<Namespace> getNamespaces() {
		return buildListOfNamespaces();
	}

	protected List<Namespace> buildListOfNamespaces() {
		List<Namespace> list = new ArrayList<>();
		list.add(Namespace.getNamespace("prop", "http://teldavel.com/xdmp/property"));
		list.add(Namespace.getNamespace("sem", "http://teldavel.com/semantics"));
		list.add(Namespace.getNamespace("search", "http://teldavel.com/appservices/search"));
		return list;
	}
}
