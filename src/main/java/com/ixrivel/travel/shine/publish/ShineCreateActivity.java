/*
 * Builds a post from a text and a set of pictures and can pick up a saved draft. onCreate wires
 * the title bar, text field and image strip, reads the topic id, the topic name and a uuid from
 * the intent, and looks up a draft under that uuid. Without a draft it makes a new random uuid;
 * with one it restores the text and pictures. After that the module is created, and its compress
 * controller is keyed by the final uuid. The album result replaces the picture list, updateImages
 * rebuilds the strip, and the right title button hands over to the module's startUpload.
 */
package com.ixrivel.travel.shine.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.publish.album.AlbumActivity;
import com.ixrivel.travel.shine.wanfa.bean.LocBean;
import com.ixrivel.travel.shine.wanfa.draft.DraftController;
import com.ixrivel.travel.shine.wanfa.draft.bean.DraftBean;

import elmevan.system.BaseActivity;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 发布晒图：一段文字和若干图片；发布失败或没有网络时存为草稿，可从草稿箱继续发布
 */
public class ShineCreateActivity extends BaseActivity {

    /**
     * onActivityResult acts only on this request code, together with RESULT_OK and non-null data;
     * a cancelled album leaves the pictures as they were.
     */
    private static final int REQUEST_CODE_ALBUM = 1;

    private final ShineCreateModule moduleCreate = new ShineCreateModule();

    /**
     * Pictures in display order. It is refilled by the album result, shrunk by the delete buttons,
     * and read back as source paths when the album opens.
     */
    final List<ShineCreateImageItem> images = new ArrayList<ShineCreateImageItem>();
    /**
     * The draft found under uuid, or null when this is a new post.
     */
    DraftBean createBean;
    String uuid;
    EditText edtContent;
    /**
     * Taken from the "id" extra, with 0 when it is absent, as it is for drafts opened through
     * start.
     */
    int topicId;
    String topicName;
    LocBean location;

    private TitleBar barTitle;
    private LinearLayout containerImages;
    private View btnAddPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shine_create);

        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(onClickListener);
        barTitle.getRightImageView().setOnClickListener(onClickListener);
        edtContent = (EditText) findViewById(R.id.content);
        containerImages = (LinearLayout) findViewById(R.id.images);
        btnAddPhoto = findViewById(R.id.btn_add_photo);
        btnAddPhoto.setOnClickListener(onClickListener);

        Intent intent = getIntent();
        topicId = intent.getIntExtra("id", 0);
        topicName = intent.getStringExtra("name");
        uuid = intent.getStringExtra("uuid");
        // Going on with a draft keeps its uuid, so its compressed pictures are found again.
        createBean = DraftController.getDraftDetail(uuid, null);
        // A missing uuid extra or an unknown uuid both lead here. A draft whose list is null or
        // empty keeps its uuid but fills in nothing.
        if (createBean == null) {
            uuid = UUID.randomUUID().toString();
        } else if (createBean.list != null && !createBean.list.isEmpty()) {
            // Only the first entry of the draft list is restored, both its intro text and its
            // pictures.
            edtContent.setText(createBean.list.get(0).intro);
            images.addAll(createBean.list.get(0).images);
            updateImages();
        }

        initLoading();
        moduleCreate.onCreate(this);
        // Runs after the uuid decision, so the compress controller gets the uuid that this post
        // will keep.
        moduleCreate.initCompressController(uuid);
    }

    @Override
    protected void onDestroy() {
        // Temporary files are removed while the module still exists, before its own teardown.
        moduleCreate.removeTmpFile();
        moduleCreate.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("list");
            // The album returns the whole selection, so the list is replaced rather than appended
            // to. For example, three pictures shown and two paths returned leaves two items, each
            // with only sourceFile set. A null list of paths leaves no pictures.
            images.clear();
            if (paths != null) {
                for (String path : paths) {
                    ShineCreateImageItem item = new ShineCreateImageItem();
                    item.sourceFile = path;
                    images.add(item);
                }
            }
            updateImages();
        }
    }

    private void updateImages() {
        // Rebuilds every thumbnail on each call, each one a square of the same dimension on both
        // sides.
        containerImages.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.avatar_size_wanfa_detail);
        for (final ShineCreateImageItem item : images) {
            ShineCreateImageItemView view = new ShineCreateImageItemView(this);
            view.update(item);
            view.getDeleteView().setOnClickListener(new SyncOnClickListener() {
                @Override
                public void handleEvent(View v) {
                    // Removes this exact item and redraws the strip, so each delete button stays
                    // tied to its own picture.
                    images.remove(item);
                    updateImages();
                }
            });
            containerImages.addView(view, new ViewGroup.LayoutParams(size, size));
        }
    }

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            if (v == barTitle.getLeftImageView()) {
                finish();
            } else if (v == barTitle.getRightImageView()) {
                moduleCreate.startUpload();
            } else if (v == btnAddPhoto) {
                // The current source paths go to the album as the selection it starts from.
                ArrayList<String> selected = new ArrayList<String>();
                for (ShineCreateImageItem item : images) {
                    selected.add(item.sourceFile);
                }
                AlbumActivity.start(ShineCreateActivity.this, selected, REQUEST_CODE_ALBUM);
            }
        }
    };

    /**
     * Goes on with the draft saved under uuid.
     */
    public static void start(Context context, String uuid) {
        // Only the uuid is passed, so topicId starts at 0 and topicName at null.
        Intent intent = new Intent(context, ShineCreateActivity.class);
        intent.putExtra("uuid", uuid);
        context.startActivity(intent);
    }
}
