/*
 * Hosts a single fragment in a full-screen FrameLayout, choosing the fragment class at run time
 * from the "fragment" intent extra and giving it the "bundle" extra as its arguments. The fragment
 * is built by reflection and added only on first creation. After that, the fragment manager's copy
 * in the container is used for back handling and for activity results. start() is the entry point
 * for TehuiHomeFragment.
 */
package com.ixrivel.tehui.home;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;
import elmevan.system.BaseFragment;
import elmevan.system.CommonParams;
import elmevan.system.ELog;

import java.lang.reflect.Constructor;

public class TehuiFragmentWrapperActivity extends BaseActivity implements CommonParams {

    protected FrameLayout container;
    protected BaseFragment frag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        // The id lets the transaction below add into this view, and lets findFragmentById find the
        // fragment later.
        container.setId(R.id.container);
        setContentView(container);

        // On recreation the fragment manager restores the fragment it already added, so adding
        // here again would put a second copy in the container.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String fragment = intent.getStringExtra("fragment");
            Bundle args = intent.getBundleExtra("bundle");
            try {
                // The class needs a public no-argument constructor. A null or unknown name, a
                // missing constructor, or a class that is not a BaseFragment all throw inside this
                // try, leaving the container empty.
                Constructor<BaseFragment> constructor = (Constructor<BaseFragment>)Class.forName(fragment).getConstructor();
                frag = constructor.newInstance();
                frag.setArguments(args);
                // commitAllowingStateLoss lets the add go through even if the activity state has
                // already been saved.
                this.getFragmentManager().beginTransaction().add(R.id.container, frag).commitAllowingStateLoss();
                ELog.e("");
            } catch (Exception e) {
                ELog.e(e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment current = getFragmentManager().findFragmentById(R.id.container);
        // After recreation the field frag is null, so the fragment is looked up in the container
        // first and the field is only a fallback.
        BaseFragment target = current instanceof BaseFragment ? (BaseFragment) current : frag;
        // The fragment consumes back by returning true; otherwise the default handling finishes
        // the activity.
        if (target == null
                || !target.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This local shadows the field and forwards every result to whatever fragment is currently
        // in the container.
        Fragment frag = getFragmentManager().findFragmentById(R.id.container);
        if (frag != null) {
            frag.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The three values reach TehuiHomeFragment as arguments under the keys "state", "data" and
     * "content".
     */
    public static void start(Context context, int from, String selectedDestinationId, String selectedDestinationName) {

        Bundle b = new Bundle();
        b.putInt("state", from);
        b.putString("data", selectedDestinationId);
        b.putString("content", selectedDestinationName);
        Intent intent = new Intent(context, TehuiFragmentWrapperActivity.class);
        intent.putExtra("fragment", TehuiHomeFragment.class.getName());
        intent.putExtra("bundle", b);
        context.startActivity(intent);
    }

}
