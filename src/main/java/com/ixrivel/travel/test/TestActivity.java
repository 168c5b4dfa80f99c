/*
 * A test screen that builds its layout in code: a FrameLayout root holds one ImageView, and a
 * remote image is loaded into it through the shared ImageLoader. Returned results and new intents
 * are only logged.
 */
package com.ixrivel.travel.test;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;

public class TestActivity extends BaseActivity
{
    public static final String INTENT_ACTION = "com.ixrivel.travel.test.TestActivity";
    

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        // Gives the root, which is built in code, the container id, so lookups of R.id.container
        // find this view.
        root.setId(R.id.container);
        setContentView(root);
        
        ImageView img = new ImageView(this);
        root.addView(img);
        
        // The image loads asynchronously, so the view stays empty until the loader delivers the
        // bitmap. The loader must already be initialized with a configuration when this runs.
        ImageLoader.getInstance().displayImage("http://storage.example/shine/201512/00167fbe9def6b82883d46202e33177e.jpg@.webp", img);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only logs the request code and the returned intent. Nothing acts on the result.
        ELog.w("Request:"+requestCode+" Data:"+data);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        ELog.i("");
        // Logs an empty message, then passes the intent to the base class.
        super.onNewIntent(intent);
    }
    
}
