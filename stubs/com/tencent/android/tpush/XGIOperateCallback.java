/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush): a push service whose servers cannot be
 * reached here. The app only passes this callback type along.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
}
