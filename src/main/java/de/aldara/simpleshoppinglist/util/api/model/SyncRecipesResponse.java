/*
 * Carries the two result lists of a recipe sync: get results and one RecipePostResponse per posted
 * recipe.
 */
package de.aldara.simpleshoppinglist.util.api.model;

import java.util.List;

public class SyncRecipesResponse {
    private List<RecipeGetResponse> get;
    /**
     * Each RecipePostResponse pairs an appId with a serverId.
     */
    private List<RecipePostResponse> post;

    public List<RecipeGetResponse> getGet() {
        return get;
    }

    public List<RecipePostResponse> getPost() {
        return post;
    }

    public void setGet(List<RecipeGetResponse> get) {
        this.get = get;
    }

    public void setPost(List<RecipePostResponse> post) {
        this.post = post;
    }
}
