package com.ixrivel.travel.user;

import android.view.View;
import android.view.ViewGroup;

import com.ixrivel.user.UserProfile;

import elmevan.widget.list.HSZAbstractListViewAdapter;

/**
 * Introduce tab of the profile screen: one IntroduceView row for the profile it holds.
 */
public class IntroduceAdapter extends HSZAbstractListViewAdapter<UserProfile> {

    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent) {
        IntroduceView item;
        if (convertView == null) {
            item = new IntroduceView(parent.getContext());
        } else {
            item = (IntroduceView) convertView;
        }
        item.update(get(position));
        return item;
    }
}
