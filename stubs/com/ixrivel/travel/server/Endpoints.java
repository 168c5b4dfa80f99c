/*
 * Part of the backend replacement (see BackendServer): one group of endpoints (one area). A group
 * has a no-argument constructor, adds its handlers in register(), and is named in
 * BackendServer.GROUPS.
 */
package com.ixrivel.travel.server;

interface Endpoints {

    void register(Router router);
}
