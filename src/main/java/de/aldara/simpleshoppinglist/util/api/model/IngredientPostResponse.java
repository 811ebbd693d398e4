/*
 * Reads the reply to an ingredient upload: the local appId, the serverId assigned to it and the
 * server's lastUpdate string. A missing key leaves 0 or null, so a serverId of 0 can mean the key
 * was absent.
 */
package de.aldara.simpleshoppinglist.util.api.model;

public class IngredientPostResponse {
    private String lastUpdate;
    private int serverId;
    private int appId;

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
