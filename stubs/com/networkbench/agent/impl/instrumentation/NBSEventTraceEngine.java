/*
 * Stand-in for the Tingyun APM agent (com.networkbench), which a build tool wove into the app's
 * sources and which is not served anywhere. APM needs its vendor's collector, so this records
 * nothing: event enter/exit marks are not traced.
 */
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public class NBSEventTraceEngine {

    public static void onClickEventEnter(View view, Object source) {
    }

    public static void onClickEventExit() {
    }

    public static void onItemClickEnter(View view, int position, Object source) {
    }

    public static void onItemClickExit() {
    }

    public static void onPageSelectedEnter(int position, Object source) {
    }

    public static void onPageSelectedExit() {
    }

    public static void onPostCreateEvent(String name) {
    }

    public static void onPostResumeEvent(String name) {
    }
}
