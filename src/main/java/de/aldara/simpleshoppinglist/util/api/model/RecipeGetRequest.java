/*
 * Asks about one recipe by its remote id and the last change the app knows. The id is widened to a
 * long here, while IngredientGetRequest keeps an int; Gson writes both as the same JSON number.
 */
package de.aldara.simpleshoppinglist.util.api.model;

import de.aldara.simpleshoppinglist.ojects.ListEntry;

public class RecipeGetRequest {
    private long serverId;
    private String lastUpdate;

    public RecipeGetRequest(ListEntry entry) {
        serverId = entry.getRemoteId();
        lastUpdate = entry.getLastChange();
    }

    public RecipeGetRequest() {
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public long getServerId() {
        return serverId;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }
}
