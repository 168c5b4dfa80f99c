/*
 * Runs the create screen for an existing wanfa: no title is required, the header shows the wanfa's
 * name from the "name" extra, and WanfaAddImageController does the work.
 */
package com.ixrivel.travel.shine.wanfa.edit;

import android.content.Context;
import android.content.Intent;

import com.ixrivel.travel.shine.wanfa.create.ShineWanfaCreateActivity;
import com.ixrivel.travel.shine.wanfa.create.WanfaCreateController;

/**
 * Adds pictures to a wanfa that already exists: the title and introduction are not asked for.
 */
public class ShineWanfaAddImageActivity extends ShineWanfaCreateActivity {

    @Override
    protected boolean isCreateTopic() {
        return false;
    }

    @Override
    protected WanfaCreateController createController() {
        return new WanfaAddImageController(this);
    }

    public static void start(Context context, String uuid, String name) {
        Intent intent = new Intent(context, ShineWanfaAddImageActivity.class);
        intent.putExtra("uuid", uuid);
        // The name reaches the header through the base class's onCreate.
        intent.putExtra("name", name);
        context.startActivity(intent);
    }
}
