/*
 * Wraps a RecipeModel under the JSON key data, together with the record's id, lastUpdate string
 * and state. A missing data key leaves getData() returning null.
 */
package de.aldara.simpleshoppinglist.util.api.model;

public class RecipeContainer {
    private RecipeModel data;
    private int id;
    private String lastUpdate;
    private int state;

    public RecipeModel getData() {
        return data;
    }

    public int getId() {
        return id;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public int getState() {
        return state;
    }

    public void setData(RecipeModel data) {
        this.data = data;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setState(int state) {
        this.state = state;
    }
}
