/*
 * Part of the backend replacement (see BackendServer): one page of a list. Pages count from 1;
 * nextPage is the number of the next page, -1 on the last one.
 */
package com.ixrivel.travel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class Page<T> {

    /** Rows to a JSON item, as one screen reads them. */
    interface Mapper<T> {
        JsonElement map(T row) throws ApiException;
    }

    final List<T> rows;
    final int page;
    final int nextPage;
    final int total;

    private Page(List<T> rows, int page, int nextPage, int total) {
        this.rows = rows;
        this.page = page;
        this.nextPage = nextPage;
        this.total = total;
    }

    static <T> Page<T> of(List<T> all, int page, int size) {
        page = Math.max(1, page);
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        return new Page<T>(all.subList(from, to), page, to < all.size() ? page + 1 : -1, all.size());
    }

    JsonArray items(Mapper<T> mapper) throws ApiException {
        JsonArray array = new JsonArray();
        for (T row : rows) {
            array.add(mapper.map(row));
        }
        return array;
    }

    /** {nextPage, totalCount, total, listKey:[...]}. */
    JsonObject json(String listKey, Mapper<T> mapper) throws ApiException {
        JsonObject o = new JsonObject();
        o.addProperty("nextPage", nextPage);
        o.addProperty("totalCount", total);
        o.addProperty("total", total);
        o.add(listKey, items(mapper));
        return o;
    }
}
