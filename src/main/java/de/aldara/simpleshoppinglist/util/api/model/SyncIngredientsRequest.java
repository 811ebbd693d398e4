/*
 * Groups the two halves of one ingredient sync call, a get list and a post list.
 */
package de.aldara.simpleshoppinglist.util.api.model;

import java.util.List;

public class SyncIngredientsRequest {
    /**
     * Both lists start null and are stored and returned as given, with no copying or checks.
     */
    private List<IngredientGetRequest> get;
    private List<IngredientPostRequest> post;

    public List<IngredientGetRequest> getGet() {
        return get;
    }

    public List<IngredientPostRequest> getPost() {
        return post;
    }

    public void setGet(List<IngredientGetRequest> get) {
        this.get = get;
    }

    public void setPost(List<IngredientPostRequest> post) {
        this.post = post;
    }
}
