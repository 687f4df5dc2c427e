/*
 * Creates sources through POSTs to the sources resource, each naming a title and returning the id
 * the server assigns. The methods differ in the body and extra parameters: an XML body, raw bytes
 * with a file name, or an empty text body when the source is described only by a dataset, a
 * content date-time or a transform. All but the transform variant read sourceId from a JSON reply.
 */
package com.teldavel.solutions.obi.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.teldavel.client.io.BytesHandle;
import com.teldavel.client.io.Format;
import com.teldavel.client.io.JacksonHandle;
import com.teldavel.client.io.StringHandle;
import com.teldavel.client.util.RequestParameters;
import com.rjrudin.teldavel.client.ResourceManagerSupport;

public class SourceManager extends ResourceManagerSupport {

    @Override
    protected String getResourceName() {
        return "sources";
    }

    public String createSource(String title) {
        // Supplies a fixed placeholder div as XML content when the caller gives none.
        return createSourceWithXmlContent(title, "<div>Default content</div>");
    }

    public String createSourceWithDataset(String title, String dataset) {
        RequestParameters params = new RequestParameters();
        params.add("title", title);
        params.add("dataset", dataset);
        // Sends an empty text body, so the title and dataset parameters carry all the data.
        JsonNode node = getServices().post(params, new StringHandle("").withFormat(Format.TEXT), new JacksonHandle()).get();
        return node.get("sourceId").asText();
    }

    public String createSourceWithXmlContent(String title, String contentXml) {
        RequestParameters params = new RequestParameters();
        params.add("title", title);
        JsonNode node = getServices().post(params, new StringHandle(contentXml).withFormat(Format.XML), new JacksonHandle()).get();
        return node.get("sourceId").asText();
    }

    public String createSourceWithXmlContent(String title, String dataSet, String contentXml) {
        RequestParameters params = new RequestParameters();
        params.add("title", title);
        params.add("dataset", dataSet);
        JsonNode node = getServices().post(params, new StringHandle(contentXml).withFormat(Format.XML), new JacksonHandle()).get();
        return node.get("sourceId").asText();
    }

    
    /**
     * Bytes go as they are with no format set, and the filename parameter is the only name the
     * server gets for them.
     */
    public String createSourceWithBinary(String title,  String dataset, String filename, byte[] content) {
        RequestParameters params = new RequestParameters();
        params.add("title", title);
        params.add("dataset", dataset);
        params.add("filename", filename);
        return getServices().post(params, new BytesHandle(content), new JacksonHandle()).get().get("sourceId").asText();
    }

    public String createSourceWithContentDateTime(String title, String contentDateTime) {
        RequestParameters params = new RequestParameters();
        params.add("title", title);
        params.add("contentDateTime", contentDateTime);
        JsonNode node = getServices().post(params, new StringHandle("").withFormat(Format.TEXT), new JacksonHandle()).get();
        return node.get("sourceId").asText();
    }

    public String createSourceWithTransform(String title, String transformName) {
        RequestParameters params = new RequestParameters();
        params.add("title", title);
        params.add("transform", transformName);
        // Unlike the other creators, returns the raw reply text rather than extracting sourceId.
        return getServices().post(params, new StringHandle("").withFormat(Format.TEXT), new StringHandle()).get();
    }
}
