/*
 * Fades the top bar's background in and switches between two icon sets as the content scrolls up
 * past the cover. onCreate loads paired icon ids (index 0 for the look over the cover, index 1 for
 * the look past it), takes the cover height as the boundary, and splits the bar colour into its
 * alpha and RGB parts. onScroll picks alpha, icons and title visibility from the scroll offset,
 * applies them to the host's views, and records each choice in the current* fields. update()
 * reapplies those recorded values, first switching the favourite icon between its plain and
 * selected forms to match the host's favourite flag. The arrays are set in onCreate and dropped in
 * onDestroyView, so onScroll and update read them only between those two calls.
 */
package com.ixrivel.travel.shine.topic.list;

import android.content.res.Resources;
import android.view.View;
import android.widget.AbsListView;

import com.ixrivel.travel.R;

import elmevan.system.Module;
import elmevan.util.ViewTools;
import elmevan.widget.list.HSZSimpleListView;

public class AlphaTitleBarModule extends Module<QingyoujiListActivity> implements HSZSimpleListView.OnScrollListener {

    //顶部的返回、分享等图标资源ID
    int[] backIconResId;
    /**
     * Like backIconResId, each two-element array holds index 0 for the icon over the cover and
     * index 1 for the icon past the boundary.
     */
    int[] favoriteIconResId;
    /**
     * The selected favourite icons line up index by index with favoriteIconResId, which is what
     * lets update() swap one form for the other.
     */
    int[] favoriteSelectedIconResId;
    int[] shareIconResId;
    int[] editIconResId;
    int[] deleteIconResId;

    //一些临界值
    int boundary;//临界值
    /**
     * In pixels: the upward scroll at which the bar reaches full alpha. colorBase is the bar
     * colour's RGB with alpha cleared, and colorAlpha is that colour's own alpha (0 to 255).
     */
    int colorBase;//主色调
    int colorAlpha;//渐变色值

    //当前顶部的返回、分享等资源ID和背景色
    int currentBackIconResId;
    int currentFavoriteIconResId;
    int currentShareIconResId;
    int currentEditIconResId;
    int currentDeleteResId;
    int currentBackgroundColor;

    /**
     * Holds a View visibility constant, starting as GONE to match the over-cover state.
     */
    int currentTitleInvisible;

    @Override
    public void onCreate(QingyoujiListActivity host) {
        super.onCreate(host);

        final Resources res = host.getResources();

        boundary = host.moduleInfo.coverHeight;

        backIconResId = new int[] {R.drawable.icon_back_white, R.drawable.icon_back_grey};
        favoriteIconResId = new int[] {R.drawable.icon_favorite_white, R.drawable.icon_favorite2};
        favoriteSelectedIconResId = new int[] {R.drawable.icon_favorite2_selected, R.drawable.icon_favorite2_selected_grey};
        shareIconResId = new int[] {R.drawable.icon_share2, R.drawable.icon_share1};
        editIconResId = new int[] {R.drawable.icon_edit_white, R.drawable.icon_edit_black};
        deleteIconResId = new int[] {R.drawable.icon_delete_white1, R.drawable.icon_delete_black};

        int color = res.getColor(R.color.title_bar_background);
        // For example, a bar colour of 0xCC2A2A2A gives colorAlpha=0xCC (204) and
        // colorBase=0x2A2A2A. Keeping alpha separate lets onScroll scale only the alpha.
        colorAlpha = (color >> 24) & 0xFF;
        colorBase = color & 0x00FFFFFF;

        currentTitleInvisible = View.GONE;
    }

    @Override
    public void onDestroyView() {
        // update and onScroll index these arrays, so they only work while the module's view
        // exists.
        backIconResId = null;
        favoriteIconResId = null;
        favoriteSelectedIconResId = null;
        shareIconResId = null;
        editIconResId = null;
        deleteIconResId = null;
    }

    void update() {

        // The favourite icon is swapped only if the current id is one of the four known ones, and
        // the index (over-cover or past-cover form) is kept. Any other id, such as 0 before the
        // first onScroll, is left unchanged.
        if(host.data.isFavorite) {
            if(currentFavoriteIconResId == favoriteIconResId[0]) {
                currentFavoriteIconResId = favoriteSelectedIconResId[0];
            } else if(currentFavoriteIconResId == favoriteIconResId[1]) {
                currentFavoriteIconResId = favoriteSelectedIconResId[1];
            }
        } else {
            if(currentFavoriteIconResId == favoriteSelectedIconResId[0]) {
                currentFavoriteIconResId = favoriteIconResId[0];
            } else if(currentFavoriteIconResId == favoriteSelectedIconResId[1]) {
                currentFavoriteIconResId = favoriteIconResId[1];
            }
        }
        // Reapplies every remembered value, so the bar matches the last scroll position after the
        // host rebuilds or changes its data.
        host.btnFavorite.setImageResource(currentFavoriteIconResId);
        host.btnEdit.setImageResource(currentEditIconResId);
        host.btnBack.setImageResource(currentBackIconResId);
        host.btnShare.setImageResource(currentShareIconResId);
        host.barTop.setBackgroundColor(currentBackgroundColor);
        host.btnDelete.setImageResource(currentDeleteResId);
        ViewTools.setViewVisibility(host.txtTitle, currentTitleInvisible);
    }

    @Override
    public void onScroll(int scrollY) {
        // The title bar is not touched until the host's data has arrived; before that, scrolling
        // leaves the bar as it is.
        if(host == null || host.data == null) {
            return;
        }
        //-scrollY是从垂直方向上封面的top坐标就是coverY
        if(-scrollY >= boundary) {
            // -scrollY is how far the cover's top has moved up. At or beyond the cover height, the
            // bar uses full alpha, the index-1 icons and a visible title.
            currentBackgroundColor = colorAlpha << 24 | colorBase;
            currentBackIconResId = backIconResId[1];
            host.btnBack.setImageResource(currentBackIconResId);
            currentEditIconResId = editIconResId[1];
            host.btnEdit.setImageResource(currentEditIconResId);
            // The favourite icon's form depends on the current favourite flag as well as the
            // scroll position.
            currentFavoriteIconResId = host.data.isFavorite ? favoriteSelectedIconResId[1] : favoriteIconResId[1];
            host.btnFavorite.setImageResource(currentFavoriteIconResId);
            currentShareIconResId = shareIconResId[1];
            host.btnShare.setImageResource(currentShareIconResId);
            currentDeleteResId = deleteIconResId[1];
            host.btnDelete.setImageResource(currentDeleteResId);
            ViewTools.setViewVisibility(host.txtTitle, View.VISIBLE);
            currentTitleInvisible = View.VISIBLE;
        } else {
            // Alpha grows linearly with the scroll. For example, with colorAlpha=204, boundary=400
            // and scrollY=-100: 204*100/400=51, giving 0x33 in the top byte. Multiplying before
            // dividing keeps small scrolls from truncating to zero.
            currentBackgroundColor = (colorAlpha * -scrollY / boundary) << 24 | colorBase;
            currentBackIconResId = backIconResId[0];
            host.btnBack.setImageResource(currentBackIconResId);
            currentEditIconResId = editIconResId[0];
            host.btnEdit.setImageResource(currentEditIconResId);
            currentFavoriteIconResId = host.data.isFavorite ? favoriteSelectedIconResId[0] : favoriteIconResId[0];
            host.btnFavorite.setImageResource(currentFavoriteIconResId);
            currentShareIconResId = shareIconResId[0];
            host.btnShare.setImageResource(currentShareIconResId);
            currentDeleteResId = deleteIconResId[0];
            host.btnDelete.setImageResource(currentDeleteResId);
            ViewTools.setViewVisibility(host.txtTitle, View.GONE);
            currentTitleInvisible = View.GONE;
        }
        // The background is set last in both branches, from the colour just stored in
        // currentBackgroundColor.
        host.barTop.setBackgroundColor(currentBackgroundColor);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
