/*
 * Receives one ingredient from the server and writes it onto a local ListEntry. Gson fills the
 * fields by name. Any key missing from the reply keeps its Java default of 0 or null, which
 * copyToIngredient passes on as is.
 */
package de.aldara.simpleshoppinglist.util.api.model;

import de.aldara.simpleshoppinglist.ojects.ListEntry;

public class IngredientGetResponse {
    private double amount;
    private String amountType;
    private int color;
    private int id;
    private String lastUpdate;
    private String name;
    private String note;
    private String pictureName;
    private double price;
    private int recipeId;
    private String section;
    private int state;

    /**
     * Gson builds the object through this constructor before setting fields.
     */
    public IngredientGetResponse() {
    }

    /**
     * Copies ten of the twelve fields; recipeId and state are not written. Several names differ
     * between the two sides: name goes to description, pictureName to remotePicture, lastUpdate to
     * lastChange and id to remoteId. Earlier values in the entry are overwritten, with null too.
     */
    public void copyToIngredient(ListEntry entry) {
        entry.setDescription(name);
        entry.setNote(note);
        entry.setAmount(amount);
        entry.setColor(color);
        entry.setAmountType(amountType);
        entry.setPrice(price);
        entry.setSection(section);
        entry.setRemotePicture(pictureName);
        entry.setLastChange(lastUpdate);
        entry.setRemoteId(id);
    }

    public double getAmount() {
        return amount;
    }

    public String getAmountType() {
        return amountType;
    }

    public int getColor() {
        return color;
    }

    public int getId() {
        return id;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String getPictureName() {
        return pictureName;
    }

    public double getPrice() {
        return price;
    }

    public int getRecipeId() {
        return recipeId;
    }

    public String getSection() {
        return section;
    }

    public int getState() {
        return state;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAmountType(String amountType) {
        this.amountType = amountType;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setRecipeId(int recipeId) {
        this.recipeId = recipeId;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setState(int state) {
        this.state = state;
    }
}
