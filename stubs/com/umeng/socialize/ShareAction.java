/*
 * Stand-in for the UMeng SDK (com.umeng.*), a sign-in and share service that no registry here
 * serves. open() shows the share panel; a pick sends the text to that platform's app with
 * startActivityForResult, or reports onError when the app is not on the device.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private final Activity activity;
    private String text;
    private UMImage image;
    private SHARE_MEDIA[] list = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.list = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the panel on the main thread, as the SDK does. */
    public void open() {
        final String[] names = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            names[i] = list[i].name();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder panel = new AlertDialog.Builder(activity).setTitle(text);
                if (image != null) {
                    panel.setIcon(image.resId);
                }
                panel.setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(list[which]);
                    }
                }).show();
            }
        });
    }

    private void share(SHARE_MEDIA media) {
        listener.onStart(media);
        if (UMShareAPI.launchIntent(activity, media) == null) {
            listener.onError(media, new Throwable(media + " is not installed"));
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setPackage(UMShareAPI.packageOf(media));
        activity.startActivityForResult(send, 0);
    }
}
