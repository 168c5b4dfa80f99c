package com.ixrivel.travel.account.center.favorite;

import elmevan.system.BaseFragment;
import elmevan.widget.list.HSZFooterView;

/**
 * Host of one favourite list inside MyFavoriteActivity. Its adapter (a BaseFavoriteAdapter) reads
 * the city filter from the activity and moves the footer through its states.
 */
public abstract class BaseFavoriteFragment extends BaseFragment {

    protected HSZFooterView viewFooter;

    /**
     * Null while the fragment is not attached to a MyFavoriteActivity, in which case the adapters
     * send no request.
     */
    MyFavoriteActivity getMyFavoriteActivity() {
        return getActivity() instanceof MyFavoriteActivity ? (MyFavoriteActivity) getActivity() : null;
    }

    /**
     * Called by the adapter after each page or error, so the footer shows the list's new state.
     */
    void update() {
        viewFooter.update();
    }
}
