/*
 * Plays a video from the ArrayList<String> extra under VIDEO_URL_LIST_TAG; only the first URL is
 * used and the rest are ignored. A missing or empty list shows a toast and closes the screen.
 * Playback starts at once, with a MediaController giving the user pause and seek controls.
 */
package com.example.misrobot.futuredoctor.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.example.misrobot.futuredoctor.Base.BaseActivity;
import com.example.misrobot.futuredoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 视频播放：播放 VideoURLListTag 中的第一个地址
 */
@ContentView(R.layout.activity_video)
public class VideoActivity extends BaseActivity {

    /**
     * Callers put the list with putStringArrayListExtra under this key.
     */
    public static final String VIDEO_URL_LIST_TAG = "VideoURLListTag";

    @ViewInject(R.id.video_view)
    private VideoView mVideoView;

    private String mVideoUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // initData must come first; initView relies on mVideoUrl being set or left null.
        initView();
    }

    @Override
    protected void initData() {
        ArrayList<String> urls = getIntent().getStringArrayListExtra(VIDEO_URL_LIST_TAG);
        // A null or empty list leaves mVideoUrl null, which initView treats as an error.
        if (urls != null && !urls.isEmpty()) {
            mVideoUrl = urls.get(0);
        }
    }

    @Override
    protected void initView() {
        if (mVideoUrl == null) {
            showToast("视频地址有误！");
            finish();
            return;
        }
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setVideoURI(Uri.parse(mVideoUrl));
        mVideoView.start();
    }

    @Override
    protected void exceptionExitSave() {

    }
}
