/*
 * Carries the two result lists of an ingredient sync, one for get and one for post.
 */
package de.aldara.simpleshoppinglist.util.api.model;

import java.util.List;

public class SyncIngredientsResponse {
    /**
     * Both lists start null and are handed out as stored, with no copy made.
     */
    private List<IngredientGetResponse> get;
    private List<IngredientPostResponse> post;

    public List<IngredientGetResponse> getGet() {
        return get;
    }

    public List<IngredientPostResponse> getPost() {
        return post;
    }

    public void setGet(List<IngredientGetResponse> get) {
        this.get = get;
    }

    public void setPost(List<IngredientPostResponse> post) {
        this.post = post;
    }
}
