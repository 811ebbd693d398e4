/*
 * Plain bean with an empty and a full constructor. The empty one leaves time at 0 and description
 * null.
 */
package de.aldara.simpleshoppinglist.util.api.model;

/**
 * A recipe timer: its length in seconds and its name.
 */
public class TimerModel {
    private int time;
    private String description;

    public TimerModel() {
    }

    public TimerModel(int time, String description) {
        this.time = time;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public int getTime() {
        return time;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
