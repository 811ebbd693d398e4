/*
 * Groups the two halves of one recipe sync call: get entries and RecipePostRequest entries to
 * post.
 */
package de.aldara.simpleshoppinglist.util.api.model;

import java.util.List;

public class SyncRecipesRequest {
    private List<RecipeGetRequest> get;
    private List<RecipePostRequest> post;

    /**
     * Keeps the given list references as they are, without copying them, so later changes to those
     * lists show through here.
     */
    public SyncRecipesRequest(List<RecipeGetRequest> get, List<RecipePostRequest> post) {
        this.get = get;
        this.post = post;
    }

    /**
     * Leaves both lists null until the setters fill them.
     */
    public SyncRecipesRequest() {

    }

    public List<RecipeGetRequest> getGet() {
        return get;
    }

    public List<RecipePostRequest> getPost() {
        return post;
    }

    public void setGet(List<RecipeGetRequest> get) {
        this.get = get;
    }

    public void setPost(List<RecipePostRequest> post) {
        this.post = post;
    }
}
