package io.syteno.statussaver.data.model;

public class Status {

    private final String path;
    private final String type;

    public Status(String path, String type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

}
