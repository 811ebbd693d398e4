package de.aldara.simpleshoppinglist.util.api.model;

/**
 * Filled by Gson from {"pictureName": …}, the name the server stored the uploaded picture under.
 */
public class PictureResponse {
    private String pictureName;

    public String getPictureName() {
        return pictureName;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }
}
