/*
 * Pairs a server id with the server's timestamp string for one entry; Gson maps the fields by
 * name, not through the accessors.
 */
package de.aldara.simpleshoppinglist.util.api.model;

public class EntrySnapshot {
    private int serverId;
    private String serverTimestamp;

    public int getServerId() {
        return serverId;
    }

    public String getServerTimestamp() {
        return serverTimestamp;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setServerTimestamp(String serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }
}
