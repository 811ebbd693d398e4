/*
 * Packs one local ListEntry into the JSON body for uploading an ingredient, tied to a recipe by
 * its server id. The entry's local id travels as appId and its remote id as serverId.
 * IngredientPostResponse carries fields with those same two names. Gson sends every field under
 * its field name, including ones left at 0 or null.
 */
package de.aldara.simpleshoppinglist.util.api.model;

import de.aldara.simpleshoppinglist.ojects.ListEntry;

public class IngredientPostRequest {
    private double amount;
    private String amountType;
    private int color;
    private String name;
    private String note;
    private String pictureName;
    private double price;
    private int recipeServerId;
    private String section;
    private int serverId;
    private int state;
    private int appId;

    /**
     * recipeServerId comes from the caller, not the entry. description becomes name, and
     * remotePicture becomes pictureName. Unlike copyToIngredient, state is included.
     */
    public IngredientPostRequest(ListEntry entry, int recipeServerId) {
        this.recipeServerId = recipeServerId;
        name = entry.getDescription();
        note = entry.getNote();
        amount = entry.getAmount();
        amountType = entry.getAmountType();
        price = entry.getPrice();
        section = entry.getSection();
        pictureName = entry.getRemotePicture();
        state = entry.getState();
        appId = entry.getId();
        serverId = entry.getRemoteId();
        color = entry.getColor();
    }

    /**
     * Used by Gson and setter-based construction; all fields start at 0 or null.
     */
    public IngredientPostRequest() {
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

    public int getRecipeServerId() {
        return recipeServerId;
    }

    public String getSection() {
        return section;
    }

    public int getServerId() {
        return serverId;
    }

    public int getState() {
        return state;
    }

    /**
     * The lowercase accessor names leave the JSON key alone; Gson takes it from the field appId.
     */
    public int getappId() {
        return appId;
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

    public void setRecipeServerId(int recipeServerId) {
        this.recipeServerId = recipeServerId;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setappId(int appId) {
        this.appId = appId;
    }
}
