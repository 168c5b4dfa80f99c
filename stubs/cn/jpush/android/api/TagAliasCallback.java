/*
 * Stand-in for the JPush client SDK (cn.jpush.android.api): a push service whose servers cannot be
 * reached here. The callback of an alias change.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
