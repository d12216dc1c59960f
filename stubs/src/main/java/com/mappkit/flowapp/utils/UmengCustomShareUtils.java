// Stand-in for the content-app framework (com.mappkit.flowapp, not available): link sharing through Android's share chooser.
package com.mappkit.flowapp.utils;

import android.app.Activity;
import android.content.Intent;

public class UmengCustomShareUtils {
    public UmengCustomShareUtils(boolean unused) {
    }

    /** ACTION_SEND of "description\nurl" with the title as subject; iconRes has no place in a text share. */
    public void shareLink(Activity activity, String url, String title, String description, int iconRes) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, description + "\n" + url);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
