/*
 * Receives a flat recipe record from the server. Gson fills the fields by name and leaves absent
 * keys at 0 or null, so a recipe without timers arrives with null names and 0 values. RecipeModel
 * holds its timers as a list of TimerModel. Here they are two fixed slots instead.
 */
package de.aldara.simpleshoppinglist.util.api.model;

public class RecipeGetResponse {
    private int color;
    private String cooking;
    private int id;
    private String lastUpdate;
    private String link;
    private String name;
    private String note;
    private int persons;
    private String pictureName;
    private int prepTime;
    private int state;
    /**
     * timer1name pairs with timer1s and timer2name with timer2s. Gson ignores unknown keys by
     * default, so a third timer in the JSON would be dropped.
     */
    private String timer1name;
    private int timer1s;
    private String timer2name;
    private int timer2s;

    /**
     * Gson calls this constructor, so every field starts at its Java default.
     */
    public RecipeGetResponse() {
    }

    public int getColor() {
        return color;
    }

    public String getCooking() {
        return cooking;
    }

    public int getId() {
        return id;
    }

    public String getLastUpdate() {
        return lastUpdate;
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

    public void setColor(int color) {
        this.color = color;
    }

    public void setCooking(String cooking) {
        this.cooking = cooking;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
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
