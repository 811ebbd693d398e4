package de.aldara.simpleshoppinglist.util.api.model;

import java.util.List;

/**
 * Filled by Gson from {"categories":[…]}; categories stays null when the key is missing.
 */
public class CategoriesReponse {
    private List<CategoryResponse> categories;

    public List<CategoryResponse> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryResponse> categories) {
        this.categories = categories;
    }
}
