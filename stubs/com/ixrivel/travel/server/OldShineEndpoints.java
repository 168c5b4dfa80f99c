/*
 * Part of the backend replacement (see BackendServer): what the shine screens of the older version
 * ask beyond ShineEndpoints. The member's own posts under one tag (TagListActivity), in the grid
 * keys of obtainMyPosts. A post's tag is its "tagId" (see ShineEndpoints).
 */
package com.ixrivel.travel.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class OldShineEndpoints implements Endpoints {

    private static final int PAGE_SIZE = 10;

    @Override
    public void register(Router router) {
        router.add("obtainMyPostsByTag", this::obtainMyPostsByTag);
    }

    /** The member's posts with tag tagId, newest first: {nextPage, totalCount, list:[{id, name, type, picCount, path}]}. */
    private Object obtainMyPostsByTag(Request q) throws ApiException {
        JsonObject user = q.self();
        final Store store = q.store;
        int tagId = q.integer("tagId", 0);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject post : AccountCentreEndpoints.posts(store, Json.i(user, "id"))) {
            if (Json.i(post, "tagId") == tagId) {
                rows.add(post);
            }
        }
        return Page.of(rows, q.page(), PAGE_SIZE).json("list", post -> AccountCentreEndpoints.simplePost(store, post));
    }
}
