/*
 * Contract for a tab of shines. It covers setup, requests and change notifications keyed by the
 * TYPE_ constants with free-form arguments, reactions to login and logout, scrolling to the top,
 * and an emptiness check.
 */
package com.ixrivel.travel.shine;

public interface ShineTab {

	int TYPE_COMMON_OBTAIN = -1;
	int TYPE_ADD_COMMENT = 1;
	int TYPE_REGARD = 2;
	int TYPE_FAVOUR = 3;
	int TYPE_FAVORITE = 4;
	int TYPE_DELETE = 5;
	int TYPE_PUBLISH = 6;
	int TYPE_UPDATE = 7;

	void initialize();
	void startRequest(int type, Object... objects);
	void cancelRequest(int type, Object... objects);

	void notifyDataSetChanged(int type, Object... objects);

	void onLogin(boolean autoLogin);
	void onLogout(boolean manually);
	void toTop();
	boolean isEmpty();
}
