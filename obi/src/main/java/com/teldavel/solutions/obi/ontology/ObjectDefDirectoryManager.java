package com.teldavel.solutions.obi.ontology;

import com.rjrudin.teldavel.xcc.XccTemplate;

/**
 * Stores the location of the object definition files in the ontology config document.
 */
public class ObjectDefDirectoryManager {

    public static final String CONFIG_URI = "/teldavel.solutions.obi/ontology-config.xml";
    private XccTemplate xccTemplate;

    public ObjectDefDirectoryManager(XccTemplate xccTemplate) {
        this.xccTemplate = xccTemplate;
    }

    public void setObjectDefDirectory(String objectDefDirectory, String configUriPermissions) {
        String xmlTemplate = "<config xmlns='http://teldavel.com/solutions/obi/ontology'><objectDefDirectory>%s</objectDefDirectory></config>";
        String xml = String.format(xmlTemplate, escapeElementContent(objectDefDirectory));
        String query = "xdmp:document-insert('%s', %s, %s)";
        // The XML goes in as an element constructor, not a string literal; configUriPermissions is
        // placed as raw XQuery, so it must be a valid expression.
        String resolvedQuery = String.format(query, CONFIG_URI, xml, configUriPermissions);
        xccTemplate.executeAdhocQuery(resolvedQuery);
    }

    /**
     * Escapes text placed inside a direct element constructor of the query, so markup and enclosed
     * expressions in it are taken literally.
     */
    private static String escapeElementContent(String value) {
        // & is replaced first so the entities added after it are not escaped again; a null value
        // becomes the text "null".
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("{", "{{").replace("}", "}}");
    }
}
