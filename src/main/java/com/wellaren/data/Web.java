package com.wellaren.data;

/**
 * A web module's content: for the type "Link" its data is a URL, else it is HTML.
 */
public final class Web {

    private final String type;
    private final String data;

    Web(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
