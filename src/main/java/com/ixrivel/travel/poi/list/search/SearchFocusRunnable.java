/*
 * Gives the activity's search field focus and asks the input method to show the soft keyboard for
 * it; any exception is printed and swallowed.
 */
package com.ixrivel.travel.poi.list.search;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class SearchFocusRunnable implements Runnable {

	final PoiSearchActivity activity;

	SearchFocusRunnable(PoiSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			// The field is made focusable in both modes before requestFocus, which refuses a view
			// that can't take focus.
			activity.edtSearch.setFocusable(true);
			activity.edtSearch.setFocusableInTouchMode(true);
			activity.edtSearch.requestFocus();

			final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(activity.edtSearch, InputMethodManager.SHOW_FORCED);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
