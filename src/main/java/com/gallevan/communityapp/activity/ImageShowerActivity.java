/*
 * Shows one image full screen in a zoomable PhotoView, loading it through xUtils from the path
 * given in the "img_path" extra, and closes itself when the picture is tapped. The custom enter
 * and exit animations are set before the layout is inflated.
 */
package com.gallevan.communityapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bm.library.PhotoView;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageShowerActivity extends BaseActivity {

    private String imgPath;



    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.show_image_in,R.anim.show_image_out);

        setContentView(R.layout.activity_image_shower);



        imgPath = getIntent().getStringExtra("img_path");



        // GIFs stay animated and the image is fitted inside the view. The loading drawable is
        // shown while loading and also when the load fails.
        ImageOptions imageOptions = new ImageOptions.Builder()

                .setIgnoreGif(false)//显示动画

                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)

                .setLoadingDrawableId(R.drawable.progress_loading)//加载中

                .setFailureDrawableId(R.drawable.progress_loading)//显示错误图

                .build();



        final PhotoView iv_pic = (PhotoView) findViewById(R.id.iv_pic);

        iv_pic.enable();

        iv_pic.setAnimaDuring(1);

        iv_pic.setMaxScale(iv_pic.getMaxScale());



        x.image().bind(iv_pic,imgPath,imageOptions);



        // Tapping anywhere on the picture finishes the activity, so a tap is the on-screen way
        // back to the previous screen.
        iv_pic.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                finish();



            }

        });



    }



}
