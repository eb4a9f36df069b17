/*
 * Shows a video taken from the clipboard in a draggable overlay window and lets the user save it
 * to a playlist. onStartCommand inflates one of three layouts chosen by the "view_size" preference
 * and sets up the WebView. It then calls checkUrlProvider, which splits the clipboard URL into
 * video_id, video_src and video_provider and sets the header colors and favorite icon; only after
 * that is the iframe page built from video_src. The favorite button later reuses those same fields
 * in addVideoOrAndPlalist, which fetches a title and thumbnail through Volley or Jsoup and stores
 * a Playlist row. videosIfExist is shared by all these steps to block a second save, and onDestroy
 * removes the overlay, releases the wake lock and starts ClipboardService.
 */
package com.torreto.vedfloatapp;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * A started service whose state lives in fields filled during onStartCommand and read later by
 * click handlers and network callbacks.
 */
public class FullScreenStreamingService extends Service{
    private View mFloatingView;
    private WindowManager mWindowManager;
    /**
     * Layout of the overlay window; both drag listeners write x and y into this one object and
     * apply it with updateViewLayout.
     */
    WindowManager.LayoutParams params;
    private ClipboardManager mCM;
    WebView webView;
    ImageView iv_close, iv_minimaze,iv_logo,iv_favorite;
    ConstraintLayout cl_header,cl_footer;
    /**
     * Pieces of the clipboard URL after splitting on "/"; the index holding the video id depends
     * on the provider: 3 for youtu.be and vimeo, 1 for m.youtube after a second split on "=", 4
     * for dailymotion, 5 for facebook.
     */
    String[]video_id;
    /**
     * video_provider is "youtube", "m.youtube", "dailymotion", "vimeo" or "facebook", and null
     * when the host matched none; video_src is the embed URL loaded in the iframe and also the key
     * used to look the video up in the playlist table.
     */
    String video_provider,video_src;
    PlaylistDataSource dataSource;
    MySQLiteOpenHelper helper;
    AllPlaylistsDataSource allPlaylistsDataSource;
    PowerManager pm;
    PowerManager.WakeLock wl;
    SharedPreferences preferences;
/**
 * True once video_src is known to be stored; set by checkUrlProvider and after each insert that
 * does not return -1, and checked before the dialog opens and before any request is sent.
 */
Boolean  videosIfExist = false;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String h="";
        preferences  = PreferenceManager.getDefaultSharedPreferences(this);
         pm = (PowerManager) getSystemService(POWER_SERVICE);
         // The lock is created on every start but held only when the preference allows; the
         // minimize and logo handlers release and reacquire it.
         wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "CHESS");
        if(preferences.getBoolean("keep_screen_awake",true)){
            wl.acquire();
        }
        helper = new MySQLiteOpenHelper(this,"PLAYLIST_DB",null,1);
        dataSource = new PlaylistDataSource(helper);
        allPlaylistsDataSource = new AllPlaylistsDataSource(helper);
        mCM= (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The default is "middle". Each case picks a layout, the id of its WebView and an iframe
        // height h that matches that layout's frame.
        switch (preferences.getString("view_size","middle")){
            case "full": mFloatingView = LayoutInflater.from(this).inflate(R.layout.full_screen_streaming_layout, null);
            webView = mFloatingView.findViewById(R.id.web_view_full);
           h="190px";
                break;
            case "middle": mFloatingView = LayoutInflater.from(this).inflate(R.layout.middle_screen_streaming_layout, null);
                webView = mFloatingView.findViewById(R.id.web_view_middle);
                h="175px";
                break;
            case "small": mFloatingView = LayoutInflater.from(this).inflate(R.layout.small_screen_streaming_layout, null);
                webView = mFloatingView.findViewById(R.id.web_view_small);
                h="123px";
                break;
        }

         // These must be found before checkUrlProvider runs, because it sets their backgrounds for
         // dailymotion, vimeo and facebook links.
         cl_header = mFloatingView.findViewById(R.id.cl_header);
         cl_footer = mFloatingView.findViewById(R.id.cl_footer);
        // Initial scale 1 together with wide viewport and overview mode below makes the page fit
        // the view's width instead of being shown at full zoom.
        webView.setInitialScale(1);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // The setting exists only from API 17, hence the version check; with it, playback waits
        // for a tap inside the player.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        }
         // Also needed before checkUrlProvider, which sets its icon to checked or unchecked.
         iv_favorite = mFloatingView.findViewById(R.id.iv_favorite);
         iv_favorite.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(final View v) {
                // When the video is already saved, the tap only shows a toast and no dialog opens.
                if(!videosIfExist) {
                 final View popupView = LayoutInflater.from(v.getContext()).inflate(R.layout.popup_playlists_layout, null);
                 // The dialog gets a system alert window type so it can appear from a service,
                 // which has no activity window to attach to; it sits at the top center like the
                 // overlay.
                 final AlertDialog update = new AlertDialog.Builder(v.getContext()).create();
                 update.setView(popupView);
                 update.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                 update.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                 update.show();

                 // playlist_id and title are filled in the same order, so row position i in the
                 // list maps to playlist_id.get(i) in the item click handler below.
                 final ArrayList<Integer> playlist_id = new ArrayList<>();
                 ArrayList<String> title = new ArrayList<>();
                 ArrayList<AllPlaylists> playlists = allPlaylistsDataSource.getAllFromAllPlaylist();
                 for (int i = 0; i < playlists.size(); i++) {
                     playlist_id.add(playlists.get(i).getId());
                     title.add(playlists.get(i).getTitle());
                 }
                 ListView listView = popupView.findViewById(R.id.listView);
                  ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(v.getContext(), android.R.layout.activity_list_item,
                         android.R.id.text1, title) {
                     @Override
                     public View getView(int position, View convertView, ViewGroup parent) {
                         View view = super.getView(position, convertView, parent);

                         TextView textView = view.findViewById(android.R.id.text1);
                         textView.setTextColor(Color.WHITE);
                         textView.setTextSize(24);

                         return view;
                     }
                 };
                 listView.setAdapter(arrayAdapter);
                 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                     @Override
                     public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                         ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.fav_checked));
                         // The icon is switched to checked before the save is started, whatever
                         // the request's outcome.
                         addVideoOrAndPlalist(playlist_id.get(i));
                         update.dismiss();
                     }
                 });
                 final EditText et_popup = popupView.findViewById(R.id.et_popup);
                 Button btn_yes = popupView.findViewById(R.id.btn_popup_yes);
                 btn_yes.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         // An empty title only shows a toast and keeps the dialog open for another
                         // try.
                         if (!et_popup.getText().toString().isEmpty()) {
                             ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.fav_checked));
                             AllPlaylists allPlaylists = new AllPlaylists(et_popup.getText().toString(), "", 0);
                             // The new playlist's row id, cast to int, serves as the playlist id,
                             // so the video goes into the playlist just created.
                             long row = allPlaylistsDataSource.addAllPlaylists(allPlaylists);
                             addVideoOrAndPlalist((int) row);
                             update.dismiss();
                         } else {
                             getToast(FullScreenStreamingService.this, "Please Enter title !");
                         }
                     }
                 });

             }else { getToast(FullScreenStreamingService.this, "Video already exist !"); }
             }
         });
    // Must run before the html string is built, because it sets video_src; when no host matches,
    // video_src stays null and String.valueOf writes the text "null" into the iframe src.
    checkUrlProvider();
        // video_src is HTML-encoded so characters such as & or quotes stay valid inside the quoted
        // src attribute.
        String html = "<!DOCTYPE html><html> <head> <meta charset=\"UTF-8\">" +
                "<meta name=\"viewport\" content=\"target-densitydpi=high-dpi\" /> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> " +
                "<link rel=\"stylesheet\" media=\"screen and (-webkit-device-pixel-ratio:1.5)\" href=\"hdpi.css\" />" +
                "</head> <body style=\"background:black;margin:0 0 0 0; padding:0 0 0 0;\">"+"<iframe style=\"width:100%;height:"+h+"\" frameBorder=\"0\" src=\"" +TextUtils.htmlEncode(String.valueOf(video_src))+"\">" +"</iframe>" + " </body> " + "</html> ";
        webView.loadData( html, "text/html", "UTF-8" );


        iv_close = mFloatingView.findViewById(R.id.iv_close_video);
        iv_minimaze = mFloatingView.findViewById(R.id.iv_minimaze_video);
        iv_logo = mFloatingView.findViewById(R.id.iv_logo);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stopSelf leads to onDestroy, which removes the overlay window and starts
                // ClipboardService.
                stopSelf();
            }
        });
        iv_minimaze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minimizing hides header, player and footer and leaves only the logo; the wake
                // lock is released so the screen may turn off while minimized. The isShown check
                // makes a second tap do nothing.
                if (webView.isShown()){
                    cl_footer.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    cl_header.setVisibility(View.GONE);
                    iv_logo.setVisibility(View.VISIBLE);
                    if (wl.isHeld()){
                        wl.release();
                    }
                }
           }
        });
        // The logo gets its own drag handling; since that touch listener consumes the events, the
        // click listener below runs only through the performClick call made for a short tap.
        moveView(iv_logo);
        iv_logo.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View view) {
                // Restores the three hidden parts and hides the logo again; the check ignores taps
                // when the player is already showing.
                if (!webView.isShown()){
                    cl_footer.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.VISIBLE);
                    cl_header.setVisibility(View.VISIBLE);
                    view.setVisibility(View.GONE);
                    // As on start, the wake lock is acquired only when "keep_screen_awake" is true.
                    if (preferences.getBoolean("keep_screen_awake",true)) wl.acquire();
                }
           }
       });

        //Add the floating view to window manager
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        //Specify the floating view position
        params.gravity = Gravity.TOP |Gravity.CENTER_HORIZONTAL;
        //Initially floating view will be added to top center
        params.x = 0;
        params.y = 0;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The overlay appears above other apps as a TYPE_PHONE window; FLAG_NOT_FOCUSABLE keeps
        // key input going to the window underneath, and x and y are offsets from the top center
        // set by gravity.
        mWindowManager.addView(mFloatingView, params);
        //Drag and move floating view code
        mFloatingView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
            // Start values are copied from params here and refreshed on each ACTION_DOWN, so every
            // drag is measured from where the window was when the finger went down.
            private int initialX=params.x;
            private int initialY=params.y;
            private float initialTouchX;
            private float initialTouchY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Example: a press at rawX 300 while params.x is 0, followed by a move to rawX
                // 340, sets params.x to 40; y works the same way.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //remember the initial position.
                        initialX = params.x;
                        initialY = params.y;
                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    // Release only refreshes the start values; unlike the logo, no tap detection
                    // happens here.
                    case MotionEvent.ACTION_UP:
                        initialX = params.x;
                        initialY = params.y;
                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        // end the motion event
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the floating view.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        //Update the layout with new X & Y coordinates
                        mWindowManager.updateViewLayout(mFloatingView, params);
                        return true;
                }
                // Other actions, such as cancel, are not consumed.
                return false;
            }
        });

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and reads the clipboard again.
        return START_STICKY;
    }


    /**
     * The provider string set by checkUrlProvider chooses the metadata source. A provider not
     * listed here, or none, saves nothing.
     */
    public void addVideoOrAndPlalist(final int playlist_id) {
        // With no recognized provider, the tap saves nothing and sends no request.
        if (video_provider == null) return;
        switch (video_provider){
            case "youtube":
                // youtu.be links keep the id at index 3, m.youtube links at index 1 after the
                // second split; the part parameter asks for snippet data, which holds the title.
                getUrlInformation("https://www.googleapis.com/youtube/v3/videos?id="+video_id[3]+"&key=YOUR_API_KEY&part=snippet,contentDetails",playlist_id);
                break;
            case "m.youtube":
                getUrlInformation("https://www.googleapis.com/youtube/v3/videos?id="+video_id[1]+"&key=YOUR_API_KEY&part=snippet,contentDetails",playlist_id);
                break;
            // The Dailymotion API is asked for id, title and duration; only the title is used in
            // the callback.
            case "dailymotion":getUrlInformation("https://api.dailymotion.com/video/"+video_id[4]+"?fields=id,title,duration",playlist_id);
                break;
            case "facebook":
                // Facebook has no JSON request: a worker thread downloads the page at the
                // clipboard URL with Jsoup, since network I/O may not run on the main thread, and
                // uses the page title. The thumbnail is the graph picture URL for the id at index
                // 5. This branch does not go through getUrlInformation's videosIfExist check.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Document doc = Jsoup.connect(mCM.getText().toString()).get();
                            String title = doc.title();
                            String thumnails = "https://graph.facebook.com/"+video_id[5]+"/picture";
                            Playlist playlist = new Playlist(title,thumnails,video_src,mCM.getText().toString(),playlist_id);
                            // Any result other than -1 marks the video as saved, so later taps on
                            // the favorite button only show a toast.
                            if (dataSource.addToPlaylist(playlist) != -1) videosIfExist=true;
                        } catch (IOException e) {e.printStackTrace();}
                    }
                });thread.start();
                break;
            // The Vimeo player config endpoint returns JSON whose "video" object holds the title
            // and thumbnails read in the callback.
            case "vimeo":getUrlInformation("https://player.vimeo.com/video/"+video_id[3]+"/config",playlist_id);
                break;
        }
    }

    /**
     * Sends one GET to a provider's metadata URL and, on response, builds and stores a Playlist
     * row for the given playlist; when videosIfExist is already true, it only shows a toast.
     */
    public void getUrlInformation(String url, final int playlist_id){
  if(!videosIfExist){
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("provider",video_provider);
                    if (response != null) {
                        switch (video_provider) {
                            case "youtube":
                            case "m.youtube":
                                try {
                                    // Takes the first element of "items"; an empty or missing
                                    // array throws JSONException, which is only printed, so
                                    // nothing is stored.
                                    JSONObject root = response.getJSONArray("items").getJSONObject(0);
                                    JSONObject snippet = root.getJSONObject("snippet");
                                    String title = snippet.get("title").toString();
                                    Log.e("thumbnails",snippet.toString());
                                    String url_thumbnails = null;
                                    // matches tests the whole string, so exactly one of these two
                                    // sets the thumbnail: index 3 for youtu.be links, index 1 for
                                    // m.youtube links.
                                    if (video_provider.matches("youtube")){
                                        url_thumbnails="https://i.ytimg.com/vi/"+ video_id[3] + "/0.jpg";
                                    }
                                    if (video_provider.matches("m.youtube")){
                                        url_thumbnails="https://i.ytimg.com/vi/"+ video_id[1] +"/0.jpg";
                                    }
                                    // The stored row holds the title, thumbnail, embed URL, the
                                    // clipboard text as it is at save time, and the target
                                    // playlist id.
                                    Playlist playlist = new Playlist(title, url_thumbnails, video_src, mCM.getText().toString(), playlist_id);
                                        if (dataSource.addToPlaylist(playlist) != -1) videosIfExist=true;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "vimeo":
                                if (response != null) {
                                    try {
                                        JSONObject root = response.getJSONObject("video");
                                        JSONObject thumbs = root.getJSONObject("thumbs");
                                        // Title and the "640" thumbnail are read from video and
                                        // video.thumbs; a missing key throws JSONException, which
                                        // is only printed, and nothing is saved.
                                        Playlist playlist = new Playlist(root.get("title").toString(), thumbs.get("640").toString(), video_src, mCM.getText().toString(), playlist_id);
                                        if (dataSource.addToPlaylist(playlist) != -1) videosIfExist=true;
                                    } catch (JSONException e) {   e.printStackTrace();}
                                }
                                break;
                            case "dailymotion":
                                if (response != null) {
                                        try {
                                            // The thumbnail URL is built from the id at index 4
                                            // rather than taken from the response.
                                            Playlist playlist = new Playlist(response.get("title").toString(),"https://dailymotion.com/thumbnail/video/"+ video_id[4], video_src, mCM.getText().toString(), playlist_id);
                                            if (dataSource.addToPlaylist(playlist) != -1) videosIfExist=true;
                                        } catch (JSONException e) {  e.printStackTrace(); }
                                }
                               break;
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP errors are only logged; videosIfExist stays false, so the
                    // favorite button still opens the dialog.
                    Log.d("TAG_Full", error.toString());
                }
            }) {
            };
            // A new request queue is created for each save.
            RequestQueue requestQueue = Volley.newRequestQueue(FullScreenStreamingService.this);
            requestQueue.add(jsonObjectRequest);
        }else {
      getToast(FullScreenStreamingService.this,"Video already exist !");
  }

    }

    public void checkUrlProvider(){
        try {
            // Text that is not a valid URI throws URISyntaxException, caught at the end, so no
            // field is set; a URI without a host, such as text with no scheme, returns before the
            // favorite icon is updated.
            URI uri = new URI(mCM.getText().toString());
            if (uri.getHost() == null) {
                return;
            }
            if (uri.getHost().equals("youtu.be") || uri.getHost().equals("m.youtube.com")){
                if (uri.getHost().equals("youtu.be")){
                    video_id = mCM.getText().toString().split("/");
                    video_src="http://www.youtube.com/embed/"+video_id[3];
                    video_provider="youtube";
                }
                else  if (uri.getHost().equals("m.youtube.com")){
                    video_id = mCM.getText().toString().split("/");
                    video_id = video_id[3].split("=");
                    if(video_id[1].contains("&itct")){
                        video_id[1]=video_id[1].replace("&itct","");
                    }
                    video_src="http://www.youtube.com/embed/"+video_id[1];
                    video_provider="m.youtube";
                }
            }
            else if (uri.getHost().equals("www.dailymotion.com")){
                // Provider-specific header and footer backgrounds; youtube links keep the layout's
                // own backgrounds.
                cl_header.setBackgroundDrawable((getResources().getDrawable(R.drawable.bg_header_dailymotion)));
                cl_footer.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_footer_dailymotion));
                video_id = mCM.getText().toString().split("/");
                video_src="http://www.dailymotion.com/embed/video/"+video_id[4];
                video_provider="dailymotion";
            }
            else if (uri.getHost().equals("vimeo.com")){
                cl_header.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_header_vimeo));
                cl_footer.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_footer_vimeo));
                video_id = mCM.getText().toString().split("/");
                if(mCM.getText().toString().contains("channels")){
                    video_id[3]= video_id[5];
                }
                video_src="https://player.vimeo.com/video/"+video_id[3];
                video_provider="vimeo";
            }
            else if (uri.getHost().equals("www.facebook.com")){
                cl_header.setBackgroundDrawable((getResources().getDrawable(R.drawable.bg_header_facebook)));
                cl_footer.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_footer_facebook));
                video_id = mCM.getText().toString().split("/");
                video_src="https://www.facebook.com/video/embed?video_id="+video_id[5];
                video_provider="facebook";
            }
            // Looks up the embed URL so the icon and videosIfExist show whether this video was
            // saved earlier.
            Boolean exist = dataSource.checkIfExists(video_src);
            if (!exist){
               videosIfExist=false;
               iv_favorite.setImageDrawable(getResources().getDrawable(R.drawable.fav));
            }else {
                videosIfExist=true;
                iv_favorite.setImageDrawable(getResources().getDrawable(R.drawable.fav_checked));
            }
        } catch (URISyntaxException e) { e.printStackTrace(); }
    }

    /**
     * Shows a long toast through a custom layout, so the message appears in that layout's text
     * view rather than the default toast style.
     */
    public  void getToast(Context context, String msg){
        View view_toast = LayoutInflater.from(context).inflate(R.layout.toast_view_layout,null);
        TextView  tv = view_toast.findViewById(R.id.tv_msg_toast);
        tv.setText(msg);
        Toast toast = new Toast(context);
        toast.setView(view_toast);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; any bind attempt gets an UnsupportedOperationException.
        throw new UnsupportedOperationException("Not yet implemented");

    }

    /**
     * Makes the minimized logo draggable and turns a short, nearly still press into a click,
     * because the listener consumes every event it handles.
     */
    private void moveView(View view) {

        view.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            private long lastTouchDown;
            // Time limit in milliseconds for a press to count as a tap.
            private int CLICK_ACTION_THRESHHOLD = 100;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchDown = System.currentTimeMillis();
                        initialX = params.x;
                        initialY = params.y;
                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // end the motion event
                        int XDiff =(int) (event.getRawX() - initialTouchX);
                        int YDiff = (int) (event.getRawY() - initialTouchY);
                        initialX = params.x;
                        initialY = params.y;
                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        // A press shorter than 100 ms that moved less than 10 px counts as a tap.
                        // For example, a press lifted after 80 ms calls performClick and restores
                        // the player.
                        if (System.currentTimeMillis() - lastTouchDown < CLICK_ACTION_THRESHHOLD &&
                                Math.abs(XDiff) < 10 && Math.abs(YDiff) < 10) {
                            iv_logo.performClick();
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the floating view.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        //Update the layout with new X & Y coordinates
                        mWindowManager.updateViewLayout(mFloatingView, params);
                        return true;
                }
                return false;
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay is removed and the lock released only if a view was inflated.
        if (mFloatingView != null) {
            mWindowManager.removeView(mFloatingView);
            if (wl.isHeld()){
                wl.release();
            }
        }
        // ClipboardService is started on every destroy, whether the close button or the system
        // ended this service.
        Intent intent = new Intent(FullScreenStreamingService.this, ClipboardService.class);
        startService(intent);
    }
}
