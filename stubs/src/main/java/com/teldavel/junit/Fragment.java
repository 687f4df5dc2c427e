package com.teldavel.junit;

import java.io.StringReader;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jdom2.xpath.XPathFactory;
import org.junit.Assert;

/**
 * Stand-in (stubs/) for the TeldaVel test framework: a parsed XML document, with assertions made by
 * XPath expressions that use the given namespaces.
 */
public class Fragment extends Assert {

	private final Document internalDoc;
	private final List<Namespace> namespaces;

	public Fragment(String xml, List<Namespace> namespaces) {
		try {
			this.internalDoc = new SAXBuilder().build(new StringReader(xml));
		} catch (Exception e) {
			throw new RuntimeException("Unable to parse XML: " + e.getMessage() + "\n" + xml, e);
		}
		this.namespaces = namespaces;
	}

	public Fragment(Fragment other) {
		this.internalDoc = other.internalDoc;
		this.namespaces = other.namespaces;
	}

	public List<Element> evaluateForElements(String xpath) {
		return XPathFactory.instance().compile(xpath, Filters.element(), null, namespaces).evaluate(internalDoc);
	}

	/**
	 * The text of the first element that the XPath selects, or null when it selects none.
	 */
	public String getElementValue(String xpath) {
		List<Element> elements = evaluateForElements(xpath);
		return elements.isEmpty() ? null : elements.get(0).getText();
	}

	public void assertElementValue(String xpath, String value) {
		assertElementValue(null, xpath, value);
	}

	/**
	 * Passes when any element that the XPath selects has exactly that text.
	 */
	public void assertElementValue(String message, String xpath, String value) {
		for (Element element : evaluateForElements(xpath)) {
			if (element.getText().equals(value)) {
				return;
			}
		}
		fail(format("%s: expected an element at %s with value %s in: %s", message, xpath, value, getXml()));
	}

	public void assertElementExists(String xpath) {
		assertElementExists(null, xpath);
	}

	public void assertElementExists(String message, String xpath) {
		assertFalse(format("%s: expected an element at %s in: %s", message, xpath, getXml()), evaluateForElements(xpath).isEmpty());
	}

	public void assertElementMissing(String message, String xpath) {
		assertTrue(format("%s: expected no element at %s in: %s", message, xpath, getXml()), evaluateForElements(xpath).isEmpty());
	}

	public String getXml() {
		return new XMLOutputter(Format.getPrettyFormat()).outputString(internalDoc);
	}

	public void prettyPrint() {
		System.out.println(getXml());
	}

	protected String format(String format, Object... args) {
		return String.format(format, args);
	}
}
