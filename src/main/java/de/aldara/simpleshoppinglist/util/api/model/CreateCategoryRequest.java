/*
 * Carries one category name for a create request. The constructor sets it, and the setter may
 * replace it before sending.
 */
package de.aldara.simpleshoppinglist.util.api.model;

/**
 * Sent by Gson as {"name": …}.
 */
public class CreateCategoryRequest {
    private String name;

    public CreateCategoryRequest(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
