package com.wellaren.data;

/**
 * A module of the app: its type ("Web" or "Forum") says which screen shows it; a forum module's data is
 * its forum server's address.
 */
public final class Module {

    private final String guid;
    private final String type;
    private final String data;

    Module(String guid, String type, String data) {
        this.guid = guid;
        this.type = type;
        this.data = data;
    }

    public String getGuid() {
        return guid;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
