/*
 * Shows the saved playlists in a list read from the SQLite playlist table, with a side drawer, an
 * add action and per-row rename and delete menus. onCreate builds both data sources on one shared
 * helper, asks for overlay permission on Android M and above before starting ClipboardService, and
 * schedules a delayed rating prompt. onStart chooses between the empty or offline panel and the
 * list, and builds a fresh adapter from a new query each time. The add, rename and delete handlers
 * call onStart again after changing the database, and that call is what refreshes the screen.
 * RecycleViewAdapter and PlaylistHolder are inner classes that use the activity's data sources
 * directly.
 */
package com.torreto.vedfloatapp;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class AllPlaylistsActivity extends AppCompatActivity {

    ClipboardManager clipboard;
    AlertDialog.Builder adb;
    /**
     * One helper is shared by both data sources, so playlist rows and video rows live in the same
     * database.
     */
    MySQLiteOpenHelper helper;
    RecyclerView recyclerView;
    AllPlaylistsDataSource dataSource;
    PlaylistDataSource videoDataSource;
    RecycleViewAdapter adapter;
    private PrefManager prefManager;
    private ActionBarDrawerToggle mToggle;
    private DrawerLayout mDrawerLayout;
    private AdView mAdView;
    NavigationView navigationView;
    private Paint paint = new Paint();
    /**
     * Runs the delayed rating prompt on the main thread; onDestroy clears its queue.
     */
    private Handler handler = new Handler();
    /**
     * Request code that onActivityResult checks to recognize the return from the overlay settings
     * screen.
     */
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_playlists);

        prefManager = new PrefManager(this);

        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // Opens the database named PLAYLIST_DB at schema version 1; both data sources below reach
        // the tables through this helper.
        helper = new MySQLiteOpenHelper(this, "PLAYLIST_DB", null, 1);

        dataSource = new AllPlaylistsDataSource(helper);

        videoDataSource = new PlaylistDataSource(helper);


        getSupportActionBar().setTitle("Favorites");

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_actionbar));

        if (PrefManager.isThisPackage(this))
            mDrawerLayout = findViewById(R.id.drawer_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The toggle ties the drawer to the action bar home button. syncState sets the icon to the
        // drawer's current open or closed state, and onOptionsItemSelected forwards taps to it.
        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open, R.string.close);

        mDrawerLayout.addDrawerListener(mToggle);

        mToggle.syncState();


        if (PrefManager.isThisPackage(this))
            recyclerView = findViewById(R.id.all_playlist_recycle_view);

        // Tells RecyclerView that its own size does not change with the adapter's contents, so
        // adapter changes need not trigger a full relayout.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(linearLayoutManager);

        // Below Android M the overlay permission needs no runtime request, so the service starts
        // at once. From M on, a missing permission sends the user to this package's overlay
        // settings screen, and starting the service waits for onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), CODE_DRAW_OVER_OTHER_APP_PERMISSION);
            } else {
                initializeView();
            }
        } else {
            initializeView();
        }

        navigationView = findViewById(R.id.nv_side_bar);

        // Drawer items cover share, rate, more apps, settings and guide; all except guide close
        // the drawer before launching.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                // Every branch returns true, which marks the tapped item as selected, including
                // ids that fall to default.
                switch (item.getItemId()) {

                    case R.id.share_app:

                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.torreto.vedfloatapp");
                        sendIntent.setType("text/plain");
                        // createChooser shows the share-target picker every time, titled with the
                        // send_to string.
                        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));

                        return true;

                    case R.id.rate_app:

                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        // The market scheme opens the store app. If no activity can handle it,
                        // ActivityNotFoundException falls back to the store web page in a browser.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torreto.vedfloatapp")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.torreto.vedfloatapp")));
                        }
                        return true;

                    case R.id.more_app:

                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        try {
                            // Same store-app-then-web fallback as rate_app, but for the developer
                            // page.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=" + "Sample+Studio+Co")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + "Sample+Studio+Co")));
                        }
                        return true;

                    case R.id.settings:
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        startActivity(new Intent(AllPlaylistsActivity.this, SettingsActivity.class));
                        return true;

                    case R.id.guide:
                        // Uses a local PrefManager, separate from the field, to set the
                        // first-launch flag back to true before the welcome screen opens.
                        PrefManager prefManager = new PrefManager(AllPlaylistsActivity.this);

                        prefManager.setFirstTimeLaunch(true);
                        startActivity(new Intent(AllPlaylistsActivity.this, WelcomeActivity.class));
                        return true;

                    default:
                        return true;
                }
            }
        });

        // The empty panel doubles as an add button. While offline addPlaylist does nothing, so
        // taps on the offline panel have no effect.
        findViewById(R.id.ll_empty_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPlaylist();
            }
        });


        // This runs 2000 ms after onCreate, unless the screen is destroyed first. The rating dialog
        // appears only if the app is not yet rated and at least one playlist exists. With
        // setCancelable(false), back and outside taps do not close it; the continue row dismisses it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // A new builder and view are made on each run, so the continue row's listener
                // belongs to the dialog shown this time.
                adb = new AlertDialog.Builder(AllPlaylistsActivity.this);
                View view = getLayoutInflater().inflate(R.layout.alert_rate_dialog_layout, null);
                adb.setView(view);
                adb.setCancelable(false);

                if (!prefManager.isRatedApp()) {
                    // Runs a full query only to test whether it is empty. With zero playlists the
                    // prompt is skipped and the rated flag stays false, so the check repeats on a
                    // later onCreate.
                    if (dataSource.getAllFromAllPlaylist().size()>0) {
                        AlertDialog ad = adb.show();
                        LinearLayout ll_continuer = view.findViewById(R.id.ll_continuer);

                        ll_continuer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ad.dismiss();

                                // The app is marked rated before the store opens, so the prompt is
                                // not offered again even when the launch falls back to the web
                                // page.
                                prefManager.setRatedApp(true);
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torreto.vedfloatapp")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.torreto.vedfloatapp")));
                                }
                            }
                        });
                    }
                }
            }
        }, 2000);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Being offline takes priority over content: the empty panel is reused with a network
        // image and message even when playlists exist.
        if (!PrefManager.isNetworkAvailable(this)){

            ImageView iv_info = findViewById(R.id.iv_info);
            TextView tv_info = findViewById(R.id.tv_info);

            iv_info.setImageDrawable(getResources().getDrawable(R.drawable.network_not_available));
            tv_info.setText("Network not available !");

            findViewById(R.id.ll_empty_playlist).setVisibility(View.VISIBLE);
            findViewById(R.id.all_playlist_recycle_view).setVisibility(View.GONE);
        } else {

        // The table is queried twice here, once for the count and once for the adapter's list.
        if (dataSource.getAllFromAllPlaylist().size() > 0) {

            findViewById(R.id.ll_empty_playlist).setVisibility(View.GONE);
            findViewById(R.id.all_playlist_recycle_view).setVisibility(View.VISIBLE);

            // Each call replaces the adapter with one built from a fresh query, which is how the
            // add, rename and delete handlers refresh the list. Listeners held by the old rows go
            // away with it.
            adapter = new RecycleViewAdapter(this, dataSource.getAllFromAllPlaylist());

            recyclerView.setAdapter(adapter);

        } else {
            // With no rows, the empty panel replaces the list; any previous adapter stays attached
            // but hidden.
            findViewById(R.id.ll_empty_playlist).setVisibility(View.VISIBLE);
            findViewById(R.id.all_playlist_recycle_view).setVisibility(View.GONE);
        }
        }

            // An ad request is made on every onStart, including offline and after each direct call
            // from the edit handlers.
            mAdView = findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView.loadAd(adRequest);
    }

    /**
     * Starts the clipboard watcher that raises the floating icons. It is reached once the overlay
     * permission is present or is not needed on this version.
     */
    private void initializeView() {

        if (PrefManager.isThisPackage(this))
            startService(new Intent(AllPlaylistsActivity.this, ClipboardService.class));
    }

    /**
     * Only the overlay request is handled here. The settings screen returns no result, so the
     * permission itself decides: without it, the activity closes with a message.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        if (requestCode == CODE_DRAW_OVER_OTHER_APP_PERMISSION) {
            if (Settings.canDrawOverlays(this)) {
                initializeView();
            } else {
                Toast.makeText(this, "Draw over other app permission not available. Closing the application", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_new_all_playlist, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle gets the first look, so the home button opens or closes the drawer
        // rather than acting as up navigation.
        if (mToggle.onOptionsItemSelected(item)){
            return true;
        }

        int id = item.getItemId();
        // After adding, control still falls through to the superclass result instead of returning
        // true.
        if (id == R.id.add_all_playlist){
            addPlaylist();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a centered dialog with a title field and, on confirm, inserts a row with an empty
     * image and a count of 0. Nothing happens while offline. An empty title keeps the dialog open
     * with a hint toast. A failed insert returns -1 and leaves the dialog open without a message.
     */
    private void addPlaylist() {

        if (PrefManager.isNetworkAvailable(this)) {

            View view = LayoutInflater.from(this).inflate(R.layout.popup_add_new_playlist, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setView(view);

            // TYPE_APPLICATION makes the dialog an ordinary window of this activity rather than an
            // overlay window.
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            alertDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

            alertDialog.show();

            final EditText et_popup = view.findViewById(R.id.et_popup);
            view.findViewById(R.id.btn_popup_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!et_popup.getText().toString().isEmpty()) {

                        // The stored image and count start blank; the list later shows the cover
                        // and count from the video table instead.
                        if (dataSource.addAllPlaylists(new AllPlaylists(et_popup.getText().toString(), "", 0)) != -1) {
                            getToast(AllPlaylistsActivity.this, "Playlist added with success");
                            alertDialog.dismiss();
                            // onStart is called directly to rebuild the adapter. The new playlist
                            // appears at the top because the query orders by descending _id.
                            onStart();
                        }
                    } else getToast(AllPlaylistsActivity.this, "Please enter a title !");
                }
            });
        }
    }

    /**
     * Shows a long toast with the custom toast_view_layout view; the given context supplies both
     * the inflater and the toast.
     */
    public void getToast(Context context, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.toast_view_layout, null);
        TextView tv_toast_msg = v.findViewById(R.id.tv_msg_toast);

        tv_toast_msg.setText(msg);
        Toast toast = new Toast(context);
        toast.setView(v);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending rating prompt so it cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);

        // Starts the clipboard service again as the screen closes, so it keeps watching. A
        // repeated start does not add a second listener, because the service registers one only
        // while its listener is null.
        startService(new Intent(AllPlaylistsActivity.this, ClipboardService.class));

    }


    /**
     * Binds each AllPlaylists row to a card with its title, cover image and video count, and
     * attaches open, rename and delete actions. It keeps the list passed in as it is, and delete
     * removes from that same list before onStart replaces the adapter.
     */
    public class RecycleViewAdapter extends RecyclerView.Adapter<AllPlaylistsActivity.PlaylistHolder>{

        Context mContext;
        ArrayList<AllPlaylists> arrayList;

        public RecycleViewAdapter(Context mContext, ArrayList<AllPlaylists> arrayList) {
            this.mContext = mContext;
            this.arrayList = arrayList;
        }

        @Override
        public AllPlaylistsActivity.PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(mContext).inflate(R.layout.all_playlist_item_arrow, parent, false);

            AllPlaylistsActivity.PlaylistHolder viewHolder = new AllPlaylistsActivity.PlaylistHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(AllPlaylistsActivity.PlaylistHolder holder, final int position) {

            holder.tv_title.setText(arrayList.get(position).getTitle());

            // The cover is the image that videoDataSource returns for the playlist's id; null
            // shows the placeholder centered instead. The lookup runs twice per bind, once for the
            // test and once for the load.
            if (videoDataSource.getLastPlaylistImage(arrayList.get(position).getId()) != null) {
                holder.allplaylistt_img.setScaleType(ImageView.ScaleType.FIT_XY);

                // Picasso scales to 640x480 and center-crops to fill that box, then FIT_XY
                // stretches the result to the view's bounds.
                Picasso.with(mContext).load(videoDataSource.getLastPlaylistImage(arrayList.get(position).getId())).resize(640, 480).centerCrop().into(holder.allplaylistt_img);
            } else {
                holder.allplaylistt_img.setScaleType(ImageView.ScaleType.CENTER);
                holder.allplaylistt_img.setImageDrawable(getResources().getDrawable(R.drawable.empty_item_playlist));
            }
            // The count is read from the video table on each bind, not from the stored count
            // column. The empty-string prefix turns the int into text, so setText does not treat
            // it as a resource id.
            holder.tv_count.setText("" + videoDataSource.getPlaylistCount(arrayList.get(position).getId()));

            holder.cl_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(AllPlaylistsActivity.this, MainActivity.class);
                    // The id comes from a fresh query indexed by the bound position, while the
                    // name comes from the adapter's list; both are ordered by descending _id.
                    intent.putExtra("playlist_id", dataSource.getAllFromAllPlaylist().get(position).getId());
                    intent.putExtra("playlist_name", arrayList.get(position).getTitle());
                    startActivity(intent);
                }
            });

            holder.iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    ActionBar actionBar = getSupportActionBar();

                    // The action bar's themed context styles the popup to match it, and the popup
                    // is anchored to the tapped icon.
                    PopupMenu popupMenu = new PopupMenu(actionBar.getThemedContext(), v);

                    // Force the popup menu to show its icons via the hidden helper
                    try {
                        // Finds the popup's private field named mPopup and calls
                        // setForceShowIcon(true) on the object it holds, so menu icons appear. Any
                        // failure, such as the field or method being absent, is caught and
                        // printed, and the menu then shows without icons.
                        Field[] fields = popupMenu.getClass().getDeclaredFields();
                        for (Field p : fields) {
                            if ("mPopup".equals(p.getName())) {
                                p.setAccessible(true);
                                Object menuPopupHelper = p.get(popupMenu);
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                                Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    popupMenu.inflate(R.menu.popupmenu_allplaylist);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            switch (item.getItemId()) {

                                case R.id.delete:

                                    final View view = LayoutInflater.from(v.getContext()).inflate(R.layout.popup_delete_playlist, null);
                                    final AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).create();

                                    TextView tv_msg = view.findViewById(R.id.tv_msg_popup);

                                    alertDialog.setView(view);

                                    // Html.fromHtml shows the playlist title in bold; the title is
                                    // placed into the markup as is.
                                    tv_msg.setText(Html.fromHtml("Are you sure you want to delete this playlist :  <b>" + arrayList.get(position).getTitle() + "</b> ?"));

                                    view.findViewById(R.id.btn_popup_yes).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // Deletes the playlist row, then every video row tied
                                            // to its id, removes the item from the held list and
                                            // rebuilds through onStart before closing the dialog.
                                            dataSource.removeFromAllPlaylists(arrayList.get(position).getId());
                                            videoDataSource.removeAllItemFromAllPlaylist(arrayList.get(position).getId());
                                            arrayList.remove(position);
                                            onStart();
                                            alertDialog.dismiss();
                                            getToast(AllPlaylistsActivity.this, "Playlist removed");
                                        }
                                    });
                                    view.findViewById(R.id.btn_popup_no).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();

                                    break;
                                // Reuses the add layout with a new heading and an OK button, and
                                // fills the field with the current name.
                                case R.id.remane:

                                    View view1 = LayoutInflater.from(v.getContext()).inflate(R.layout.popup_add_new_playlist, null);
                                    final AlertDialog alertDialog1 = new AlertDialog.Builder(v.getContext()).create();
                                    alertDialog1.setView(view1);

                                    alertDialog1.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                                    alertDialog1.getWindow().getAttributes().gravity = Gravity.CENTER;

                                    TextView tv_title = view1.findViewById(R.id.tv_title_popup);
                                    tv_title.setText("Rename playlist");

                                    final EditText et_popup = view1.findViewById(R.id.et_popup);
                                    et_popup.setText(arrayList.get(position).getTitle());


                                    Button yes = view1.findViewById(R.id.btn_popup_yes);
                                    yes.setText("OK");

                                    yes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!et_popup.getText().toString().isEmpty()) {
                                                // updateAllPlaylistTitle returns the number of rows
                                                // SQLiteDatabase.update changed, which is 1 for an
                                                // existing id.
                                                if (dataSource.updateAllPlaylistTitle(et_popup.getText().toString(), arrayList.get(position).getId()) != -1) {
                                                    getToast(AllPlaylistsActivity.this, "Title renamed");
                                                    onStart();
                                                    alertDialog1.dismiss();
                                                }
                                            } else getToast(AllPlaylistsActivity.this, "Please enter a title !");
                                        }
                                    });
                                    alertDialog1.show();
                                    break;
                            }

                            // Both actions open their own dialogs, and the listener returns false,
                            // reporting the click as not consumed.
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

    }

    /**
     * Looks up a row's child views once, when the row is inflated, so binding does not repeat
     * findViewById.
     */
    public class PlaylistHolder extends RecyclerView.ViewHolder{


        TextView tv_title;
        ImageView allplaylistt_img;
        TextView tv_count;
        ImageView iv_more;
        ConstraintLayout cl_container;

        public PlaylistHolder(View itemView) {
            super(itemView);

            allplaylistt_img = itemView.findViewById(R.id.allp_image);
            tv_title = itemView.findViewById(R.id.allp_title);
            tv_count = itemView.findViewById(R.id.allp_count);
            iv_more = itemView.findViewById(R.id.iv_more);
            cl_container = itemView.findViewById(R.id.cl_container);
        }

    }

}
