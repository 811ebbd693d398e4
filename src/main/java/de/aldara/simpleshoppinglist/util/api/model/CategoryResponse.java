/*
 * Holds the category record the server returns. Gson fills the fields by their names, so each
 * field name is the JSON key and renaming one changes which key is read. The timestamp stays a raw
 * string.
 */
package de.aldara.simpleshoppinglist.util.api.model;

public class CategoryResponse {
    private String accessKey;
    private int id;
    private String insertTimestamp;
    private String name;
    private int state;

    public String getAccessKey() {
        return accessKey;
    }

    public int getId() {
        return id;
    }

    public String getInsertTimestamp() {
        return insertTimestamp;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsertTimestamp(String insertTimestamp) {
        this.insertTimestamp = insertTimestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(int state) {
        this.state = state;
    }
}
