/*
 * Stand-in for the Tingyun APM agent (com.networkbench), which a build tool wove into the app's
 * sources and which is not served anywhere. APM needs its vendor's collector, so this records
 * nothing: the trace unit is only a type here.
 */
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceUnit {
}
