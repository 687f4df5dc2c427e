package com.teldavel.junit;

import java.util.List;

import org.jdom2.Namespace;

/**
 * Stand-in (stubs/) for the TeldaVel test framework: the namespaces that XPath expressions may use.
 */
public interface NamespaceProvider {

	List<Namespace> getNamespaces();
}
