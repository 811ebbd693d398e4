/*
 * Asks about one ingredient by its remote id and the last change the app knows, both taken from a
 * ListEntry.
 */
package de.aldara.simpleshoppinglist.util.api.model;

import de.aldara.simpleshoppinglist.ojects.ListEntry;

public class IngredientGetRequest {
    private String lastUpdate;
    private int serverId;

    public IngredientGetRequest(ListEntry entry) {
        serverId = entry.getRemoteId();
        lastUpdate = entry.getLastChange();
    }

    /**
     * Needed because declaring the ListEntry constructor removes Java's implicit no-argument one.
     */
    public IngredientGetRequest() {
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public int getServerId() {
        return serverId;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }
}
