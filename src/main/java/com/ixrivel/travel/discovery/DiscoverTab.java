/*
 * Interface for a tab: return to top, emptiness check, start and cancel requests.
 */
package com.ixrivel.travel.discovery;

public interface DiscoverTab {
    void toTop();

    boolean isEmpty();

    void startRequest(Object... params);

    void cancelRequest(Object... params);

}
