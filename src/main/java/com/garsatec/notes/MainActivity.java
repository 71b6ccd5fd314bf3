/*
 * Shows the searchable note list and runs a three-step flow (install a promoted app, rate this
 * app, share it) that removes ads once all steps are done. At launch it collects the account
 * email, SIM country and device id into Constant and starts RegistrationIntentService; on M and up
 * this waits until runtime permission is granted. The step state is kept in the database's last
 * record and copied into the string fields appid through share. adsDisplayDialogue, onResume and
 * packageInstalledReceiver all read or advance those fields, and the dialog views must be built by
 * adsDisplayDialogue before the other two touch them. Finishing the flow posts the app data to the
 * ads server and clears the stored ad unit ids in preferences.
 */
package com.garsatec.notes;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsatec.notes.gcm.AdsService;
import com.garsatec.notes.gcm.ConnectionDetector;
import com.garsatec.notes.gcm.RegistrationIntentService;
import com.garsatec.notes.gcm.WakeLocker;
import com.garsatec.notes.utils.Constant;
import com.garsatec.notes.utils.Database;
import com.garsatec.notes.utils.PrefUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own query listener, so search text goes straight to the adapter's filter.
 */
public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private RecyclerView myRecyclerView;

    public TextView textNoNotes;

    private RecyclerViewAdapter myRecyclerViewAdapter;

    private LinearLayoutManager linearLayoutManagerVertical;

    /**
     * Null until onCreateOptionsMenu runs; onResume checks for null before resetting it.
     */
    public SearchView searchView;

    ConnectionDetector cd;
    /**
     * Read once in onCreate; only when it is true are permissions requested or getgcm run at
     * launch.
     */
    Boolean isInternetPresent = false;

    public static String TAG = MainActivity.class.getSimpleName();
    private DisplayImageOptions options;

    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The message extra is read, but its value is discarded.
                    intent.getExtras().getString("message");
                    // The wake lock is acquired and released at once, so it is held only for the
                    // span of this callback.
                    WakeLocker.acquire(getApplicationContext());
                    WakeLocker.release();

                }
            };

    /**
     * Set by adsDisplayDialogue. onResume and packageInstalledReceiver update the step views only
     * while this dialog is showing.
     */
    Dialog dialog;
    FloatingActionButton fab;
    /**
     * Views of the ad-removal dialog. They are looked up in adsDisplayDialogue and reused by
     * onResume, packageInstalledReceiver and the star runnables.
     */
    ImageView iv_apicon, iv_download, iv_adremove, iv_star1, iv_star2, iv_star3;
    TextView tv_text, text_cong, tv_step;
    LinearLayout lay_text;

    /**
     * Schedules AdsService to repeat every five minutes, starting immediately. Request code 0 with
     * no flags returns the same PendingIntent each time, so calling this again replaces the earlier
     * alarm rather than adding a second one.
     */
    public static void startAdsService(Context context) {
        Intent alarmintent = new Intent(context, AdsService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, alarmintent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // 5 * 60 * 1000 = 300000 ms.
        int alarmInterval = 5 * 60 * 1000;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmInterval, pendingIntent);
    }

    /**
     * Set when the button is tapped, so that once permissions are settled the flow goes on into
     * the dialog. Launch-time permission requests leave it false and only run getgcm.
     */
    boolean adRequested = false;

    /**
     * Initialised in onCreate; adsDisplayDialogue uses it to load the promoted app's icon.
     */
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // An empty value marks the first launch, when the banner and interstitial unit ids are
        // copied from resources. Later launches keep whatever is stored, including the empty
        // strings written after ads are removed.
        if (PrefUtils.getFromUserDefaults(getApplicationContext(), "app_open_firsttime").equals("")) {
            PrefUtils.saveToUserDefaults(getApplicationContext(), "addid", getResources().getString(R.string.banner_ad_unit_id));
            PrefUtils.saveToUserDefaults(getApplicationContext(), "addid1", getResources().getString(R.string.inter_ad_unit_id));
            PrefUtils.saveToUserDefaults(getApplicationContext(), "app_open_firsttime", "1");
        }

        cd = new ConnectionDetector(MainActivity.this);

        isInternetPresent = cd.isConnectingToInternet();

        // With no connection at launch, nothing is requested here; the button can still start the
        // permission path later.
        if (isInternetPresent) {
            try {
                // On M and up, getgcm runs only after both permissions are granted, either at once
                // or via onRequestPermissionsResult. Below M, permissions are granted at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestAccountAndPhonePermissions();
                } else {
                    getgcm();
                }
            } catch (UnknownServiceException e) {
                e.printStackTrace();
            }

        }

        // The loader singleton is initialised here, before adsDisplayDialogue can use it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // RGB_565 uses two bytes per pixel instead of four. The placeholder shows while the image
        // loads and also when the uri is empty.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.iv_photo_back)
                .showImageForEmptyUri(R.mipmap.iv_photo_back)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory().cacheOnDisc().build();

        if (toolbar != null) {
            // Posting runs the title reset after onCreate returns rather than inside it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    toolbar.setTitle("");
                }
            });
        }

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // A non-empty adremoved flag means the flow was completed, so the button stays hidden on
        // every later launch.
        if (!PrefUtils.getFromUserDefaults(getApplicationContext(), "adremoved").equals("")) {
            fab.setVisibility(View.GONE);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records that the dialog should open once permissions are settled. On M and up
                // the request may finish in onRequestPermissionsResult instead of here.
                adRequested = true;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestAccountAndPhonePermissions();
                    } else {
                        adsDisplayDialogue();
                    }
                } catch (UnknownServiceException e) {
                    e.printStackTrace();
                }
            }
        });

        myRecyclerView = (RecyclerView) findViewById(R.id.myrecyclerview);
        textNoNotes = (TextView) findViewById(R.id.textNoNotes);

        linearLayoutManagerVertical = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL,
                false);

        // A fixed size lets the list skip re-measuring its own bounds when the items change.
        myRecyclerView.setHasFixedSize(true);

        /*
        This will add a horizontal divider between each item in the List.
         */
        myRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // onResume and the upload success handler call setItems and notify this adapter to reload
        // the list.
        myRecyclerViewAdapter = new RecyclerViewAdapter(this);

        myRecyclerView.setAdapter(myRecyclerViewAdapter);

        myRecyclerView.setLayoutManager(linearLayoutManagerVertical);

    }

    /**
     * Builds and shows the ad-removal dialog, then copies the step state from the database into
     * the string fields and draws the step reached. download "0" shows the promoted app's icon.
     * download "1" without review "1" shows the rate step, review "1" without share "1" shows the
     * share step, and all three "1" shows the finished state. Tapping iv_download acts on that
     * state and moves it one step.
     */
    private void adsDisplayDialogue() {

        Database database = new Database(MainActivity.this);

        dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_addremove);
        ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
        iv_apicon = (ImageView) dialog.findViewById(R.id.iv_apicon);
        iv_download = (ImageView) dialog.findViewById(R.id.iv_download);
        iv_adremove = (ImageView) dialog.findViewById(R.id.iv_adremove);
        iv_star1 = (ImageView) dialog.findViewById(R.id.iv_star1);
        iv_star2 = (ImageView) dialog.findViewById(R.id.iv_star2);
        iv_star3 = (ImageView) dialog.findViewById(R.id.iv_star3);
        tv_text = (TextView) dialog.findViewById(R.id.tv_text);
        text_cong = (TextView) dialog.findViewById(R.id.text_cong);

        tv_step = (TextView) dialog.findViewById(R.id.tv_step);

        lay_text = (LinearLayout) dialog.findViewById(R.id.lay_text);

        tv_step.setText("Step : 1/3");
        dialog.show();

        // load the animation
        final Animation starAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.star_anim);
        // apply animation to image view
        iv_star1.startAnimation(starAnimation);
        iv_star2.startAnimation(starAnimation);
        iv_star3.startAnimation(starAnimation);

        Window window = dialog.getWindow();
        // Full width, content height and a transparent background, so the layout's own shape is
        // what shows.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);


        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        database.open();
        // The loop copies every row returned, so the fields end up holding the final row. With
        // zero rows they keep their previous values, which start as empty strings and then match
        // no branch below.
        final Cursor cursor = database.getLastRecord();
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    appid = cursor.getString(1);
                    packageName = cursor.getString(2);
                    appname = cursor.getString(3);
                    appIcon = cursor.getString(4);
                    download = cursor.getString(5);
                    review = cursor.getString(6);
                    share = cursor.getString(7);

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();

        // Example: download "1" and review "0" select the rate step and fill star 1. download "1",
        // review "1" and share "0" select the share step and fill stars 1 and 2.
        if (download.equals("0")) {
            tv_step.setText("Complete Step : 0/3");
            // The icon loads asynchronously and, once it arrives, is replaced by a copy scaled to
            // fit within 200 pixels.
            imageLoader.displayImage(appIcon, iv_apicon, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    Bitmap bitmap = scaleDown(loadedImage, 200, true);
                    iv_apicon.setImageBitmap(bitmap);
                }
            });
        } else if (download.equals("1")) {
            if (review.equals("1")) {
                if (share.equals("1")) {
                    final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_out);
                    final Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_in_out);
                    lay_text.setBackgroundResource(0);
                    iv_apicon.setVisibility(View.GONE);
                    tv_text.setVisibility(View.GONE);
                    text_cong.setVisibility(View.VISIBLE);
                    iv_download.setBackgroundResource(R.mipmap.iv_ads_done);
                    iv_adremove.setBackgroundResource(R.mipmap.iv_congratulations);

                    iv_star1.setBackgroundResource(R.mipmap.iv_star1_fill);
                    iv_star2.setBackgroundResource(R.mipmap.iv_star2_fill);
                    iv_star3.setBackgroundResource(R.mipmap.iv_star3_fill);
                    iv_star3.startAnimation(animation);
                    iv_star3.startAnimation(animation2);
                    text_cong.setText("Congratulations! You have unlocked a new Booster!");

                } else {

                    //2nd Step
                    final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_out);
                    final Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_in_out);
                    tv_step.setText("Complete Step : 2/3");
                    iv_download.setBackgroundResource(R.mipmap.iv_shared);
                    iv_adremove.setBackgroundResource(R.mipmap.iv_ads_share);

                    iv_star1.setBackgroundResource(R.mipmap.iv_star1_fill);
                    iv_star2.setBackgroundResource(R.mipmap.iv_star2_fill);
                    iv_star2.startAnimation(animation);
                    iv_star2.startAnimation(animation2);
                    tv_text.setText("Share " + getResources().getString(R.string.app_name) + " atleast 1 Group");
                    iv_apicon.setBackgroundResource(R.mipmap.iv_whatsapp);
                }
            } else {

                //1st Step
                final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_out);
                final Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_in_out);
                tv_step.setText("Complete Step : 1/3");
                iv_download.setBackgroundResource(R.mipmap.iv_rateapp);
                iv_adremove.setBackgroundResource(R.mipmap.iv_ads_review);

                iv_star1.setBackgroundResource(R.mipmap.iv_star1_fill);

                iv_star1.startAnimation(animation);
                iv_star1.startAnimation(animation2);


                tv_text.setText("Give 5 Star Rate to " + getResources().getString(R.string.app_name));
                iv_apicon.setBackgroundResource(R.mipmap.iv_reviewicon);
            }
        }

        // Each tap acts on the current field values. It opens the promoted app's store page, or
        // records the review and opens this app's page, or records the share and sends a share
        // intent, or finally marks ads removed and uploads.
        iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download is not marked here; packageInstalledReceiver sets it when the install
                // message arrives.
                if (download.equals("0")) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=" + packageName));
                    startActivity(i);
                } else if (download.equals("1")) {
                    if (review.equals("1")) {
                        if (share.equals("1")) {
                            // Setting adremoved keeps the button hidden on later launches, and
                            // clearing both ids leaves later launches with empty ad unit ids. The
                            // upload success handler clears the ids again.
                            PrefUtils.saveToUserDefaults(getApplicationContext(), "adremoved", "1");
                            PrefUtils.saveToUserDefaults(getApplicationContext(), "addid", "");
                            PrefUtils.saveToUserDefaults(getApplicationContext(), "addid1", "");
                            sendAppData(appname, appid, packageName);
                            dialog.dismiss();
                        } else {
                            // The field is set first, so the next tap reaches the final step even
                            // when the share target isn't installed. The database is updated
                            // either way.
                            share = "1";
                            // The share intent is sent only when that package is installed.
                            boolean whatsappInstalled = appInstalledOrNot("com.whatsapp");
                            if (whatsappInstalled) {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Download Media Delete Recovery Application");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "Please Download Amazing Application :\n"
                                        + "http://play.google.com/store/apps/details?id=" + getPackageName());
                                sendIntent.setType("text/plain");
                                sendIntent.setPackage("com.whatsapp");
                                startActivity(sendIntent);
                            }
                            Database database = new Database(MainActivity.this);
                            database.open();
                            database.updateShare(packageName, "1");
                            database.close();
                        }
                    } else {
                        // The review is recorded before the store page opens. onResume redraws the
                        // open dialog from the database when the user returns.
                        review = "1";
                        Database database = new Database(MainActivity.this);
                        database.open();
                        database.updateReview(packageName, "1");
                        database.close();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("market://details?id=" + getPackageName()));
                        startActivityForResult(i, 55);
                    }
                }
            }
        });
    }

    /**
     * Binds the search action's view to this activity and restyles every item title in the bold
     * font.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_new, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            applyFontToMenuItem(mi);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (item.getItemId() == R.id.action_add_new_note) {

            Intent intent = new Intent(this, NoteActivity.class);

            startActivity(intent);

            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * Registers the install listener while in the foreground and redraws an open dialog from the
     * database. It also reloads the list and clears any search.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so install messages are handled only while the
        // activity is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(packageInstalledReceiver,
                new IntentFilter("sendAppInstalled"));

        // Only an open dialog is refreshed; otherwise the step is read again when
        // adsDisplayDialogue next runs.
        if (dialog != null && dialog.isShowing()) {
            final Database database = new Database(getApplicationContext());
            database.open();
            Cursor cursor = database.getLastRecord();
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        appid = cursor.getString(1);
                        packageName = cursor.getString(2);
                        appname = cursor.getString(3);
                        appIcon = cursor.getString(4);
                        download = cursor.getString(5);
                        review = cursor.getString(6);
                        share = cursor.getString(7);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            database.close();

            // download "0" changes nothing here, because adsDisplayDialogue already drew that step
            // and packageInstalledReceiver redraws it when the install arrives.
            if (download.equals("0")) {
            } else if (download.equals("1")) {
                if (review.equals("1")) {
                    if (share.equals("1")) {
                        lay_text.setBackgroundResource(0);
                        iv_apicon.setVisibility(View.GONE);
                        tv_text.setVisibility(View.GONE);
                        text_cong.setVisibility(View.VISIBLE);
                        iv_download.setBackgroundResource(R.mipmap.iv_ads_done);
                        iv_adremove.setBackgroundResource(R.mipmap.iv_congratulations);

                        iv_star1.setBackgroundResource(R.mipmap.iv_star1_fill);
                        iv_star2.setBackgroundResource(R.mipmap.iv_star2_fill);
                        iv_star3.setBackgroundResource(R.mipmap.iv_star3_fill);
                        text_cong.setText("Congratulations! You have unlocked a new Booster!");
                        // The star animation starts 500 ms later through a shared runnable, which
                        // reads the star views when it runs.
                        Handler handler = new Handler();
                        handler.postDelayed(animateStar3, 500);
                    } else {

                        //2nd Step
                        tv_step.setText("Complete Step : 2/3");
                        iv_download.setBackgroundResource(R.mipmap.iv_shared);
                        iv_adremove.setBackgroundResource(R.mipmap.iv_ads_share);

                        iv_star1.setBackgroundResource(R.mipmap.iv_star1_fill);
                        iv_star2.setBackgroundResource(R.mipmap.iv_star2_fill);


                        tv_text.setText("Share " + getResources().getString(R.string.app_name) + "app at least in a Group");
                        iv_apicon.setBackgroundResource(R.mipmap.iv_whatsapp);
                        Handler handler = new Handler();
                        handler.postDelayed(animateStar2, 500);

                    }
                } else {
                    //1st Step
                    tv_step.setText("Complete Step : 1/3");
                    iv_download.setBackgroundResource(R.mipmap.iv_rateapp);
                    iv_adremove.setBackgroundResource(R.mipmap.iv_ads_review);

                    iv_star1.setBackgroundResource(R.mipmap.iv_star1_fill);


                    tv_text.setText("Give 5 Star Rate to " + getResources().getString(R.string.app_name));
                    iv_apicon.setBackgroundResource(R.mipmap.iv_reviewicon);
                    Handler handler = new Handler();
                    handler.postDelayed(animateStar1, 500);
                }
            }
        }
        // Reloaded on every resume, so the list reflects changes made while the activity was in
        // the background, such as in NoteActivity.
        if (myRecyclerViewAdapter != null) {
            myRecyclerViewAdapter.setItems();
            myRecyclerViewAdapter.notifyDataSetChanged();

        }

        // Setting an empty query fires onQueryTextChange, which refilters the list with an empty
        // string; collapsing the view then hides the search field.
        if (searchView != null) {
            searchView.setQuery("", false);
            if (!searchView.isIconified()) {
                searchView.setIconified(true);
            }
        }
    }

    /**
     * The span covers the whole title, so every character uses the asset font. The typeface is
     * loaded from assets again for each item.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/helveticaBold.ttf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Submit and change both filter the adapter, so the list narrows as the user types.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        myRecyclerViewAdapter.getFilter().filter(newText);
        return true;
    }

    /**
     * Scales so the longer side equals maxImageSize while keeping the aspect ratio. Example:
     * 400x100 with a max of 200 gives ratio min(0.5, 2.0) = 0.5, so the result is 200x50. Smaller
     * images are scaled up, because the ratio is then above 1.
     */
    public Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                            boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }

    /**
     * Set by sendAppData, then shown and dismissed by the response handler's start and finish
     * callbacks.
     */
    public static ProgressDialog pd;

    /**
     * Posts the finished flow to the ads server. It sends this app's own name and package name
     * with the promoted app's id, all three steps as "1", and the device fields that getgcm stored
     * in Constant.
     */
    public void sendAppData(String appname, String app_id, String packagename) {
        pd = ProgressDialog.show(MainActivity.this, "", "Loading...", true, false);
        RequestParams params = new RequestParams();
        params.add("app_name", "" + getResources().getString(R.string.app_name));
        params.add("app_id", app_id);
        params.add("package_name", getPackageName());
        params.add("download", "1");
        params.add("review", "1");
        params.add("share", "1");
        params.add("device_id", Constant.DeviceId);
        params.add("device_token", Constant.DeviceToken);
        params.add("email", Constant.email);
        params.add("country", Constant.track_country);
        AsyncHttpClient client = new AsyncHttpClient();
        // 60 * 1000 = 60000 ms, a one-minute timeout.
        client.setTimeout(60 * 1000);
        client.post(url, params, new AppDataResponseHandler());
    }

    /**
     * Built from the server base in Constant when the activity instance is created.
     */
    String url = Constant.ADS_SERVER_URL + "add_app_data";

    /**
     * The callbacks run on the thread that made the request, here the main thread, so they can
     * update views directly.
     */
    public class AppDataResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            pd.show();
            super.onStart();
        }

        @Override
        public void onFinish() {
            pd.dismiss();
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            new String(responseBody);
            Toast.makeText(MainActivity.this, "Successfully removed ads!", Toast.LENGTH_SHORT).show();
            // The adremoved flag was saved before the request, so it stays set whatever the
            // response is.
            PrefUtils.saveToUserDefaults(getApplicationContext(), "addid", "");
            PrefUtils.saveToUserDefaults(getApplicationContext(), "addid1", "");
            if (myRecyclerViewAdapter != null) {
                myRecyclerViewAdapter.setItems();
                myRecyclerViewAdapter.notifyDataSetChanged();

            }
            fab.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }
    }

    /**
     * Copy of the last record's promoted-app details and step state, all empty until a record is
     * read. download, review and share are advanced in memory by the click handler and the install
     * receiver, as well as in the database.
     */
    String appid = "", appIcon = "", appname = "", download = "", review = "", share = "", packageName = "";

    /**
     * Returns whether the package manager knows the given package name; a lookup failure counts as
     * not installed.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;

        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(packageInstalledReceiver);
        super.onPause();

    }

    /**
     * Below Lollipop, and until a promoted install has been seen, leaving the activity schedules
     * the repeating AdsService alarm.
     */
    @Override
    protected void onDestroy() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (PrefUtils.getFromUserDefaults(getApplicationContext(), "downloadcomplete").equals("")) {
                startAdsService(MainActivity.this);
            }
        }

        // Unregistered again after onPause already did so; LocalBroadcastManager ignores a
        // receiver it no longer holds.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(packageInstalledReceiver);
        if (appNotifyReceiver != null) {
            unregisterReceiver(appNotifyReceiver);
        }
        // Any exception from unregistering this receiver is swallowed so that teardown continues.
        try {
            unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    /**
     * Filled by getgcm and mirrored into Constant, where sendAppData reads the device fields.
     */
    public static String name;
    public static String email;
    public static String acc_type;
    public static String DeviceId;
    public static String package_name;
    public static String track_country;

    /**
     * Copies the Google accounts, SIM country and device id into these statics and Constant, then
     * starts RegistrationIntentService. On M and up it needs GET_ACCOUNTS and READ_PHONE_STATE at
     * runtime, so it runs only after the permission check.
     */
    private void getgcm() throws UnknownServiceException {
        AccountManager manager = AccountManager.get(MainActivity.this);
        Account[] accounts = manager.getAccountsByType("com.google");
        // With several accounts the last one wins; with none, email and Constant.email keep their
        // earlier values.
        for (Account account : accounts) {
            email = account.name;
            Constant.email = email;

            acc_type = account.type;
        }

        name = getResources().getString(R.string.app_name);

        package_name = getApplicationContext().getPackageName();
        Constant.package_name = package_name;

        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        track_country = tManager.getSimCountryIso();
        Constant.track_country = track_country;

        DeviceId = getDeviceID(tManager);
        Constant.DeviceId = DeviceId;

        Intent service = new Intent(MainActivity.this, RegistrationIntentService.class);
        startService(service);
    }

    /**
     * Falls back to the text "not available" when the telephony service returns null. Every phone
     * type returns that same id.
     */
    private String getDeviceID(TelephonyManager telephonyManager) {

        String id = telephonyManager.getDeviceId();
        if (id == null) {
            id = "not available";
        }

        int phoneType = telephonyManager.getPhoneType();
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_NONE:
                return id;

            case TelephonyManager.PHONE_TYPE_GSM:
                return id;

            case TelephonyManager.PHONE_TYPE_CDMA:
                return id;

            default:
                return id;
        }
    }

    /**
     * Starts AdsService directly on every start and re-registers the package receiver, which
     * registerReceiver swaps out.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent adsService = new Intent(this, AdsService.class);
        startService(adsService);
        registerReceiver();
    }

    /**
     * The current package broadcast receiver; null until the first onStart.
     */
    AppInstallNotifyReceiver appNotifyReceiver;

    /**
     * A new receiver is registered on every onStart, after the one from the earlier onStart is
     * unregistered. onDestroy unregisters the last one.
     */
    public void registerReceiver() {
        if (appNotifyReceiver != null) {
            unregisterReceiver(appNotifyReceiver);
        }
        appNotifyReceiver = new AppInstallNotifyReceiver();

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        filter.addAction(Intent.ACTION_PACKAGE_VERIFIED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addAction(Intent.ACTION_PACKAGE_FIRST_LAUNCH);
        filter.addAction(Intent.ACTION_DELETE);
        filter.addAction(Intent.ACTION_VIEW);
        // Package broadcasts carry the package name as a package: uri, so the filter only matches
        // them with this scheme. ACTION_VIEW and ACTION_DELETE likewise match only package: uris.
        filter.addDataScheme("package");
        registerReceiver(appNotifyReceiver, filter);
    }

    /**
     * Request code 124 is used by requestAccountAndPhonePermissions. Both permissions start at
     * their current state and are overwritten by what was actually requested. An empty result from
     * a cancelled request therefore leaves an ungranted permission denied.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case 124: {
                // If request is cancelled, the result arrays are empty.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.GET_ACCOUNTS, checkSelfPermission(Manifest.permission.GET_ACCOUNTS));
                perms.put(Manifest.permission.READ_PHONE_STATE, checkSelfPermission(Manifest.permission.READ_PHONE_STATE));

                // Each requested name overwrites its starting value with the result returned for
                // it.
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                // Both must be granted. Then the same steps run as when no request was needed:
                // getgcm, and the dialog if the button started the request.
                if (perms.get(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        getgcm();
                        if (adRequested) {
                            adsDisplayDialogue();
                        }
                    } catch (UnknownServiceException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Some Permission is Denied. Please give all Permissions.", Toast.LENGTH_SHORT).show();
                }

            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Puts the ungranted permissions in permissionsList, and in permissionsNeeded the labels of
     * those for which no rationale should be shown. With any such label, an OK/Cancel dialog names
     * them and OK sends the request; otherwise the request goes out straight away. When both are
     * already granted it runs getgcm and, if the button started it, the dialog.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestAccountAndPhonePermissions() throws UnknownServiceException {
        List<String> permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.GET_ACCOUNTS))
            permissionsNeeded.add("Get Accounts");

        if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
            permissionsNeeded.add("Read Phone State");

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);

                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.M)
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                        124);
                            }
                        });

            } else {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        124);

            }
        } else {
            getgcm();
            if (adRequested) {
                adsDisplayDialogue();
            }
        }
    }

    /**
     * Adds an ungranted permission to the list. It returns false only when the permission is
     * ungranted and the system says no rationale should be shown, as before the first request. A
     * granted permission returns true and is not added.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * Cancel has no listener, so it only closes the dialog and nothing is requested.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Main-thread handler created with the activity; used only to defer the toolbar title reset.
     */
    private Handler mHandler = new Handler();
    /**
     * Each runnable plays the fill animations on one star. onResume and packageInstalledReceiver
     * post them with a 500 ms delay, and they read the view fields when they run, so the dialog
     * views must exist by then.
     */
    private Runnable animateStar1 = new Runnable() {
        public void run() {
            final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_out);
            final Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_in_out);
            // apply animation to image view
            iv_star1.startAnimation(animation);
            iv_star1.startAnimation(animation2);
        }
    };
    private Runnable animateStar2 = new Runnable() {
        public void run() {
            final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_out);
            final Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_in_out);
            // apply animation to image view
            iv_star2.startAnimation(animation);
            iv_star2.startAnimation(animation2);
        }
    };
    private Runnable animateStar3 = new Runnable() {
        public void run() {
            final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_out);
            final Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_in_out);
            // apply animation to image view
            iv_star3.startAnimation(animation);
            iv_star3.startAnimation(animation2);
        }
    };

    /**
     * Handles local "sendAppInstalled" messages that carry a package name in the message extra.
     * With the dialog open it moves the display to the rate step. Either way it marks that package
     * downloaded in the database and sets downloadcomplete, which stops onDestroy from scheduling
     * AdsService.
     */
    private BroadcastReceiver packageInstalledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String installedPackageName = intent.getStringExtra("message");

            if (dialog != null && dialog.isShowing()) {
                // Only the in-memory download is advanced; review is left as it was, so the next
                // tap on iv_download takes the rate branch unless review is already "1".
                download = "1";
                tv_step.setText("Step : 2/3");
                iv_apicon.setImageResource(0);
                iv_apicon.setBackgroundResource(R.mipmap.iv_reviewicon);
                iv_download.setBackgroundResource(R.mipmap.iv_rateapp);
                iv_adremove.setBackgroundResource(R.mipmap.iv_ads_review);
                iv_star1.setBackgroundResource(R.mipmap.iv_star1_fill);
                tv_text.setText("Give 5 star rating to " + getResources().getString(R.string.app_name) + " application");

                Handler handler = new Handler();
                handler.postDelayed(animateStar1, 500);
            }
            Database database = new Database(MainActivity.this);
            database.open();
            database.updateDownload(installedPackageName, "1");
            database.close();

            PrefUtils.saveToUserDefaults(getApplicationContext(), "downloadcomplete", "1");

        }
    };
}
