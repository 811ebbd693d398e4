/*
 * Holds the reply for one posted recipe: the local appId it refers to, its serverId and a
 * last-update value kept as text.
 */
package de.aldara.simpleshoppinglist.util.api.model;

public class RecipePostResponse {
    private int appId;
    /**
     * Stored as a plain String and never parsed in this class.
     */
    private String lastUpdate;
    private int serverId;

    public int getAppId() {
        return appId;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public int getServerId() {
        return serverId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }
}
