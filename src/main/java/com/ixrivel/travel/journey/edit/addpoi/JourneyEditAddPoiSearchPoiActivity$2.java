package com.ixrivel.travel.journey.edit.addpoi;

import android.view.inputmethod.InputMethodManager;

class JourneyEditAddPoiSearchPoiActivity$2 implements Runnable {

    final JourneyEditAddPoiSearchPoiActivity activity;

    JourneyEditAddPoiSearchPoiActivity$2(JourneyEditAddPoiSearchPoiActivity activity) {
        this.activity = activity;
    }

    /**
     * Makes the search box focusable (also in touch mode) before requesting focus, because
     * requestFocus does nothing on a view that cannot take focus. It then shows the keyboard for
     * that view. Any exception is only printed.
     */
    public void run() {
        try {
            activity.edtSearch.setFocusable(true);
            activity.edtSearch.setFocusableInTouchMode(true);
            activity.edtSearch.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
            imm.showSoftInput(activity.edtSearch, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
