/*
 * Message header: a unique id, a type from MessageTypes, and the fields that kind of message
 * carries (action name, route, status...).
 */
package com.ui.protocol.envelope.header;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class Header {

    @JsonProperty
    private final String id;
    @JsonProperty
    private final String type;
    @JsonProperty
    private final Map<String, String> fields;

    @JsonCreator
    public Header(@JsonProperty("id") String id, @JsonProperty("type") String type,
                  @JsonProperty("fields") Map<String, String> fields) {
        this.id = id;
        this.type = type;
        this.fields = fields;
    }

    public String id() {
        return this.id;
    }

    public String type() {
        return this.type;
    }

    public Map<String, String> fields() {
        return this.fields;
    }
}
