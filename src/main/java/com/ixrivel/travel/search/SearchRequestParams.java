/*
 * String constants for search request parameters: two result orderings and four search types.
 */
package com.ixrivel.travel.search;

public interface SearchRequestParams {

    String ORDER_TYPE_RECOMMEND = "positive";
    String ORDER_TYPE_DISTANCE = "distance";

    String TYPE_SHINE = "shineloc";
    String TYPE_DESTINATION = "dest";
    String TYPE_LOCATION = "location";
    String TYPE_LIST = "list";
}
