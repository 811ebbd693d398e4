/*
 * Holds a recipe in the nested shape used as RecipeContainer's data, with timers and ingredients
 * as lists. fromListEntry copies the scalar properties of a ListEntry and leaves both lists empty.
 * A caller fills the lists afterwards through the getters or replaces them through the setters.
 */
package de.aldara.simpleshoppinglist.util.api.model;

import de.aldara.simpleshoppinglist.ojects.ListEntry;

import java.util.ArrayList;
import java.util.List;

public class RecipeModel {
    private String name;
    private String cooking;
    private String note;
    private String link;
    private int persons;
    private int prepTime;
    /**
     * Is null on an instance Gson built from JSON without this key, but an empty list after
     * fromListEntry; readers must handle both cases.
     */
    private List<TimerModel> timers;
    private List<IngredientModel> ingredients;
    private int remoteId;
    private int markColor;
    private String remotePicture;

    /**
     * Some names change: description becomes name, preparationTime becomes prepTime and color
     * becomes markColor. The new ArrayLists are mutable. getTimers and getIngredients return these
     * same lists, so adding to a returned list changes what Gson later serializes.
     */
    public static RecipeModel fromListEntry(ListEntry entry) {
        RecipeModel ret = new RecipeModel();
        ret.name = entry.getDescription();
        ret.cooking = entry.getCooking();
        ret.note = entry.getNote();
        ret.link = entry.getLink();
        ret.persons = entry.getPersons();
        ret.prepTime = entry.getPreparationTime();
        ret.timers = new ArrayList<>();
        ret.ingredients = new ArrayList<>();
        ret.remoteId = entry.getRemoteId();
        ret.markColor = entry.getColor();
        ret.remotePicture = entry.getRemotePicture();
        return ret;
    }

    public String getCooking() {
        return cooking;
    }

    public List<IngredientModel> getIngredients() {
        return ingredients;
    }

    public String getLink() {
        return link;
    }

    public int getMarkColor() {
        return markColor;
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

    public int getPrepTime() {
        return prepTime;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public String getRemotePicture() {
        return remotePicture;
    }

    public List<TimerModel> getTimers() {
        return timers;
    }

    public void setCooking(String cooking) {
        this.cooking = cooking;
    }

    public void setIngredients(List<IngredientModel> ingredients) {
        this.ingredients = ingredients;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMarkColor(int markColor) {
        this.markColor = markColor;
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

    public void setPrepTime(int prepTime) {
        this.prepTime = prepTime;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public void setRemotePicture(String remotePicture) {
        this.remotePicture = remotePicture;
    }

    public void setTimers(List<TimerModel> timers) {
        this.timers = timers;
    }
}
