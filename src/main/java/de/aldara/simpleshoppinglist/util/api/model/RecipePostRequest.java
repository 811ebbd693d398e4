/*
 * Packs one recipe, taken from a local list entry and its two timers, into a flat set of plain
 * fields for an outgoing recipe post. The constructor copies every value once. After that, each
 * getter and setter only reads or replaces its own field, and nothing links back to the entry or
 * the timers.
 */
package de.aldara.simpleshoppinglist.util.api.model;

import de.aldara.simpleshoppinglist.ojects.ListEntry;

/**
 * Silences unused-member warnings for the fields and accessors declared in this class.
 */
@SuppressWarnings("unused")
public class RecipePostRequest {
    private String name;
    private String note;
    private String link;

    /**
     * Filled from the entry's remote picture, not from a local picture of the entry.
     */
    private String pictureName;

    private int persons;
    private int prepTime;
    private String cooking;

    /**
     * Each timer is flattened into a name field and a time field rather than kept as a nested
     * object.
     */
    private String timer1name;
    private int timer1s;

    private String timer2name;
    private int timer2s;

    /**
     * serverId and appId hold the two identities of the same entry. serverId comes from
     * getRemoteId and appId from the entry's own getId, so swapping them would mislabel the
     * recipe.
     */
    private int serverId;
    private int state;
    private int appId;

    private int color;

    /**
     * The entry and both timers are dereferenced right away, so none may be null; a null timer
     * throws NullPointerException before the object is built. Values are read once here, so later
     * changes to the entry or timers do not show up in this object.
     */
    public RecipePostRequest(ListEntry entry, TimerModel timer1, TimerModel timer2) {
        this.name = entry.getDescription();
        this.note = entry.getNote();
        this.link = entry.getLink();
        this.pictureName = entry.getRemotePicture();
        this.persons = entry.getPersons();
        this.prepTime = entry.getPreparationTime();
        this.cooking = entry.getCooking();
        this.timer1name = timer1.getDescription();
        this.timer1s = timer1.getTime();
        this.timer2name = timer2.getDescription();
        this.timer2s = timer2.getTime();
        // The remote id goes into serverId while the entry's local id goes into appId on the next
        // lines.
        this.serverId = entry.getRemoteId();
        this.state = entry.getState();
        this.appId = entry.getId();
        this.color = entry.getColor();
    }

    public int getAppId() {
        return appId;
    }

    public int getColor() {
        return color;
    }

    public String getCooking() {
        return cooking;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public int getPersons() {
        return persons;
    }

    public String getPictureName() {
        return pictureName;
    }

    public int getPrepTime() {
        return prepTime;
    }

    public int getServerId() {
        return serverId;
    }

    public int getState() {
        return state;
    }

    public String getTimer1name() {
        return timer1name;
    }

    public int getTimer1s() {
        return timer1s;
    }

    public String getTimer2name() {
        return timer2name;
    }

    public int getTimer2s() {
        return timer2s;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCooking(String cooking) {
        this.cooking = cooking;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPersons(int persons) {
        this.persons = persons;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public void setPrepTime(int prepTime) {
        this.prepTime = prepTime;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTimer1name(String timer1name) {
        this.timer1name = timer1name;
    }

    public void setTimer1s(int timer1s) {
        this.timer1s = timer1s;
    }

    public void setTimer2name(String timer2name) {
        this.timer2name = timer2name;
    }

    public void setTimer2s(int timer2s) {
        this.timer2s = timer2s;
    }
}
