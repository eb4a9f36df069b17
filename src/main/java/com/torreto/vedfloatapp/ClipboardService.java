/*
 * Runs as a started service that watches the clipboard. When the copied text is a URL on one of a
 * fixed set of video hosts, it restarts FreeStreamIconsService to show the floating icons.
 * onStartCommand registers the listener and returns START_STICKY, so the system may recreate the
 * service after killing it; onDestroy unregisters the listener.
 */
package com.torreto.vedfloatapp;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.URLUtil;

import java.net.URI;
import java.net.URISyntaxException;

public class ClipboardService extends Service {

    private ClipboardManager mCM;
    private ClipboardManager.OnPrimaryClipChangedListener mListener;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service can only be started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    int mStartMode;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        mCM = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Show the floating icons when a supported video link is copied. A repeated start keeps the
        // one listener.
        if (mListener == null) mCM.addPrimaryClipChangedListener(mListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            public void onPrimaryClipChanged() {
                Intent intent1 = new Intent(getBaseContext(), FreeStreamIconsService.class);

                // getText is null when the clip holds no text; only text that URLUtil.isValidUrl
                // accepts goes on to host parsing.
                if(mCM.getText() != null && URLUtil.isValidUrl(mCM.getText().toString())) {
                    try {
                        URI uri = new URI(mCM.getText().toString());

                        Log.e("uri => ", mCM.getText().toString());
                        // A URI with no host part is ignored.
                        if (uri.getHost() == null) {
                            return;
                        }
                        Log.e("Host uri => ", uri.getHost());

                             // Because && binds tighter than ||, the requirement that the text
                             // contain videos applies only to the last host; the others match on
                             // the host alone. Hosts are compared exactly, so another subdomain of
                             // the same site does not match.
                             if (uri.getHost().equals("youtu.be") ||
                                    uri.getHost().equals("www.dailymotion.com") ||
                                    uri.getHost().equals("vimeo.com") ||
                                    uri.getHost().equals("m.youtube.com") ||
                                    uri.getHost().equals("www.facebook.com") && mCM.getText().toString().contains("videos")) {

                                 // show_popup defaults to true when it was never set. Stopping
                                 // before starting makes the icons service begin fresh for each
                                 // matching link.
                                 if (preferences.getBoolean("show_popup", true)) {
                                     stopService(new Intent(getApplicationContext(), FreeStreamIconsService.class));
                                     startService(intent1);
                                 }
                             }

                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // START_STICKY asks the system to recreate the service after killing it, with a null
        // intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCM.removePrimaryClipChangedListener(mListener);
    }

}
