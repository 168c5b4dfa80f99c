/*
 * Holds a list of items together with an int nextPage value.
 */
package com.ixrivel.travel.util;

import java.util.List;

public class ListApiResultBean <T>{

    public int nextPage;

    public List<T> list;
}
