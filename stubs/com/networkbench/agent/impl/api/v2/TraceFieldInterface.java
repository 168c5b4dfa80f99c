/*
 * Stand-in for the Tingyun APM agent (com.networkbench), which a build tool wove into the app's
 * sources and which is not served anywhere. APM needs its vendor's collector, so this records
 * nothing: a marker interface without abstract methods (the woven classes differ in what they declare).
 */
package com.networkbench.agent.impl.api.v2;

public interface TraceFieldInterface {
}
