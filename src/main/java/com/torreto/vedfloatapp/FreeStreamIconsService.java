/*
 * Shows a small floating overlay anchored to the screen's bottom-right corner, holding a collapse
 * button, three size buttons and an ad banner. onCreate may vibrate, then inflates and attaches
 * the overlay and shakes the collapse button. Once the shake ends, a 5-second timer hides the size
 * buttons, slides the collapse button away and stops the service, whose onDestroy detaches the
 * overlay. Tapping the collapse button shows or hides the three size buttons together. Tapping a
 * size button stops this service and FullScreenStreamingService, stores full, middle or small
 * under view_size in the default shared preferences, and starts FullScreenStreamingService again.
 */
package com.torreto.vedfloatapp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class FreeStreamIconsService extends Service implements View.OnClickListener {

    private WindowManager mWindowManager;
    private View mFloatingView;

    private ImageView iv_full, iv_mid, iv_min;

    private ImageView iv_collapse;

    SharedPreferences preferences;
    SharedPreferences.Editor editorSize;
    Vibrator vibrator;
    /**
     * Vibrator pattern: wait 100 ms, then vibrate for 100 ms; passed with repeat index -1 so it
     * plays once.
     */
    long vibratePattern[] = {100, 100};

    private AdView mAdView;

    @Override
    public void onCreate() {
        super.onCreate();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is kept for the service's lifetime and reused by every size button in
        // onClick.
        editorSize = preferences.edit();

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration happens only when the popup_vibrate preference is true; a missing key counts
        // as false.
        if (preferences.getBoolean("popup_vibrate", false) == true)
            vibrator.vibrate(vibratePattern, -1);

        mFloatingView = LayoutInflater.from(this).inflate(R.layout.window_free_stream_icon_layout, null);

        //Window layout for the floating view.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        //Specify the view position
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        //Offset from the bottom-right corner
        params.x = 20;
        // With BOTTOM|RIGHT gravity, x and y are measured leftward and upward from that corner, so
        // the overlay sits 20 px from the right edge and 50 px above the bottom.
        params.y = 50;

        iv_collapse = mFloatingView.findViewById(R.id.collapsed_iv);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_shake);
        iv_collapse.startAnimation(animation);
        // The shake is the only trigger for the auto-dismiss timer, so the overlay closes itself
        // about 5 seconds after the shake finishes unless the service is stopped first.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the shake, wait 5 seconds, hide the icons, slide out and stop the service
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the main thread 5 s after the shake ends. By then onCreate
                        // has long finished assigning iv_full, iv_mid and iv_min, so these fields
                        // are set even though they are looked up below this listener.
                        iv_full.setVisibility(View.INVISIBLE);
                        iv_mid.setVisibility(View.INVISIBLE);
                        iv_min.setVisibility(View.INVISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
                        iv_collapse.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Stopping the service leads to onDestroy, which removes the
                                // overlay from the window manager.
                                stopSelf();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }, 5000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mAdView = mFloatingView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        iv_full = mFloatingView.findViewById(R.id.iv_full_screen);
        iv_mid = mFloatingView.findViewById(R.id.iv_mid_screen);
        iv_min = mFloatingView.findViewById(R.id.iv_min_screen);

        iv_collapse.setOnClickListener(this);
        iv_full.setOnClickListener(this);
        iv_mid.setOnClickListener(this);
        iv_min.setOnClickListener(this);

        //Init WindowManager
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // The overlay appears on screen only from this call on; the views above are built but not
        // yet shown.
        mWindowManager.addView(mFloatingView, params);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatingView != null) {
            mWindowManager.removeView(mFloatingView);
            mWindowManager.removeViewImmediate(mFloatingView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collapsed_iv:

                // Only iv_full is checked because every code path changes the three size buttons
                // together, so its visibility stands for all three.
                if (iv_full.getVisibility() == View.INVISIBLE) {
                    iv_full.setVisibility(View.VISIBLE);
                    iv_mid.setVisibility(View.VISIBLE);
                    iv_min.setVisibility(View.VISIBLE);

                } else {
                    iv_full.setVisibility(View.INVISIBLE);
                    iv_mid.setVisibility(View.INVISIBLE);
                    iv_min.setVisibility(View.INVISIBLE);
                }

                break;

            case R.id.iv_full_screen:
                // stopSelf only requests a stop and the rest of this case still runs. Stopping
                // FullScreenStreamingService before starting it makes it start fresh, instead of
                // only handing a new start intent to an instance that is already running.
                stopSelf();
                stopService(new Intent(FreeStreamIconsService.this, FullScreenStreamingService.class));
                Intent intent_full = new Intent(FreeStreamIconsService.this, FullScreenStreamingService.class);
                editorSize.putString("view_size", "full");
                // commit writes synchronously, so the chosen size is persisted before startService
                // is called below.
                editorSize.commit();
                startService(intent_full);
                break;
            case R.id.iv_mid_screen:
                stopSelf();
                stopService(new Intent(FreeStreamIconsService.this, FullScreenStreamingService.class));

                // Same stop, store and start sequence as the full case, storing middle.
                Intent intent_mid = new Intent(FreeStreamIconsService.this, FullScreenStreamingService.class);
                editorSize.putString("view_size", "middle");
                editorSize.commit();
                startService(intent_mid);
                break;

            case R.id.iv_min_screen:
                stopSelf();
                stopService(new Intent(FreeStreamIconsService.this, FullScreenStreamingService.class));

                // Same sequence again, storing small.
                Intent intent_minimized = new Intent(FreeStreamIconsService.this, FullScreenStreamingService.class);
                editorSize.putString("view_size", "small");
                editorSize.commit();
                startService(intent_minimized);
                break;
        }
    }

}
