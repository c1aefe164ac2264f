/*
 * Stand-in for the share SDK's one-key share UI: show(context) lists the platforms; for the
 * chosen one the customize callback fills the parameters, whose title, text and link go to
 * Android's share sheet, and the listener is told.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    public static final String[] PLATFORMS = {"Wechat", "WechatMoments", "QQ", "QZone"};
    public static final int ACTION_SHARE = 9;

    private ShareContentCustomizeCallback mCustomizeCallback;
    private PlatformActionListener mListener;

    /**
     * Empty here; in the share SDK it makes authorization skip the platform app's single sign-on.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCustomizeCallback = callback;
    }

    public void setCallback(PlatformActionListener listener) {
        mListener = listener;
    }

    public void show(final Context context) {
        new AlertDialog.Builder(context)
                .setItems(PLATFORMS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(context, new Platform(PLATFORMS[which]));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mListener != null) mListener.onCancel(null, ACTION_SHARE);
                    }
                })
                .show();
    }

    void share(Context context, Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        if (mCustomizeCallback != null) {
            mCustomizeCallback.onShare(platform, params);
        }
        String link = params.getUrl() != null ? params.getUrl() : params.getTitleUrl();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, params.getText() + (link == null ? "" : "\n" + link));
        try {
            Intent chooser = Intent.createChooser(send, platform.getName());
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
            // Success is reported once the chooser opens, before anything is sent; the share SDK
            // reports it only when the platform confirms the share.
            if (mListener != null) mListener.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
        } catch (RuntimeException e) {
            if (mListener != null) mListener.onError(platform, ACTION_SHARE, e);
        }
    }
}
