/*
 * Shows an edited image and lets the user share it through several share targets. onCreate reads a
 * file path from the "urii" extra. It decodes that file into a bitmap with its EXIF rotation
 * handled, builds a FileProvider content URI for it, and shows the bitmap in a zoomable layout.
 * Toolbar buttons and share labels all go to onClick, which hands off to one method per target.
 * Most of those methods insert the bitmap into MediaStore to get a fresh content URI. A two-step
 * guide runs until its preference flag is set, and an adaptive banner ad sits in a container that
 * is hidden when offline.
 */
package com.Evtezo.ClothColorChanger.Activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.Evtezo.ClothColorChanger.R;
import com.Evtezo.ClothColorChanger.Utilies.ImageUtility;
import com.Evtezo.ClothColorChanger.Utilies.MyApplication;
import com.Evtezo.ClothColorChanger.Utilies.ZoomLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    ImageView back, iv_Home, iv_SavedImage;
    Toolbar mToolbar;
    TextView tb_Title;
    Bitmap bitmap;
    private ZoomLayout zm_Zoom;
    LinearLayout ll_Sharing;
    TextView tv_fb, tv_insta, tv_twitter, tv_mess, tv_share;
    /**
     * FileProvider URI of the original file, used only by the "More" chooser. The other targets
     * get a new MediaStore URI from getImageUri or insertImage instead.
     */
    Uri uri;
    RelativeLayout adContainerView;
    AdView adView;
    /**
     * Stays null when the "urii" extra is absent, and then bitmap and uri also stay null.
     */
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Kept for the share methods, which build toasts and MediaStore URIs from it.
        context = this;
        adContainerView = findViewById(R.id.adContainerView);

        // Create an AdView and set the ad unit ID on it.
        adView = new AdView(this);
        // The ad is created and loaded before init. showAdView only toggles the container's
        // visibility and does not stop the request.
        adView.setAdUnitId(getString(R.string.add_id));
        adContainerView.addView(adView);
        loadBanner(this, adView);
        showAdView();

        init();
        listener();
        if (getIntent().hasExtra("urii")) {
            path = getIntent().getStringExtra("urii");
        }
        // The authority must match a FileProvider declared with the package name plus
        // ".fileProvider", or getUriForFile throws.
        if (path != null) {
            bitmap = ImageUtility.getInstance().checkExifAndManageRotation(path);
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(path));
        }
        if (bitmap != null) {
            iv_SavedImage.setImageBitmap(bitmap);
        }

        // The guide keeps reappearing on each launch until "fifth_step" is stored as "true". That
        // write happens only when the second guide step is dismissed, so leaving after step one
        // shows the guide again.
        if (!MyApplication.readStringPref("fifth_step").equalsIgnoreCase("true")) {
            showtwoGuide(this, "Home", "If you want to go to the homescreen, click on this button", R.id.ivHome, 1);
        }


        zm_Zoom.setTouchable(true);

    }


    /**
     * Must run before listener(), which attaches click handlers to the views found here.
     */
    void init() {
        mToolbar = findViewById(R.id.toolbar);
        tb_Title = mToolbar.findViewById(R.id.tvTitle);
        back = mToolbar.findViewById(R.id.ivBackToolbar);
        iv_Home = mToolbar.findViewById(R.id.ivHome);
        iv_SavedImage = findViewById(R.id.iv_SavedImage);
        ll_Sharing = findViewById(R.id.ll_Sharing);
        tv_fb = findViewById(R.id.tv_Facebook);
        tv_insta = findViewById(R.id.tv_Insta);
        tv_twitter = findViewById(R.id.tv_Twitter);
        tv_mess = findViewById(R.id.tv_Messenger);
        zm_Zoom = findViewById(R.id.zm_Zoom);
        tv_share = findViewById(R.id.tv_More);

        back.setVisibility(View.VISIBLE);
        iv_Home.setVisibility(View.VISIBLE);
        tb_Title.setText("Share");
        setSupportActionBar(mToolbar);
        // getSupportActionBar is only non-null after setSupportActionBar has been called on the
        // line above.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void listener() {
        back.setOnClickListener(this);
        iv_Home.setOnClickListener(this);
        tv_fb.setOnClickListener(this);
        tv_insta.setOnClickListener(this);
        tv_twitter.setOnClickListener(this);
        tv_mess.setOnClickListener(this);
        tv_share.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Every view registered in listener() has a case here. Any other id falls into default and
        // does nothing.
        switch (view.getId()) {
            default:
                break;
            case R.id.ivBackToolbar:
                onBackPressed();
                break;
            case R.id.ivHome:
                Intent homeIntent = new Intent(this, MainActivity.class);
                // With CLEAR_TOP, if MainActivity is already in the back stack, the activities
                // above it, including this one, are finished rather than a second copy being
                // stacked.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                System.gc();
                break;
            case R.id.tv_Facebook:
                shareonFb();
                break;
            case R.id.tv_More:
                // This is the only share path that reuses the FileProvider uri instead of adding a
                // new gallery entry.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
                break;
            case R.id.tv_Messenger:
                sendMessage();
                break;
            case R.id.tv_Twitter:
                shareTwitter();
                break;

            case R.id.tv_Insta:
                callInstagram();
                break;
        }
    }

    /**
     * Targets one explicit component, and the catch turns a missing app into a short toast.
     * Calling getImageUri first means a gallery entry is created even when the launch then fails.
     */
    private void shareTwitter() {
        try {

            Uri uri = getImageUri(context, bitmap);

            Intent twitterIntent = new Intent(Intent.ACTION_SEND);
            twitterIntent.setType("/*");
            twitterIntent.setClassName("com.twitter.android", "com.twitter.android.PostActivity");
            twitterIntent.putExtra(Intent.EXTRA_TEXT, "Thiws is a share message");
            twitterIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(twitterIntent);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(context, "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Gets a shareable URI by inserting the bitmap into MediaStore with the title "Title" and
     * parsing the string it returns. Each call adds another image entry, so sharing twice leaves
     * two copies.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Step chaining is driven by type. Dismissing step 1 opens step 2 on ll_Sharing, and
     * dismissing step 2 stores the "fifth_step" flag. Any other type value shows a guide that
     * leads nowhere. The view argument is a resource id resolved with findViewById.
     */
    public void showtwoGuide(final Context context, String title, String subTitle, int view, final int type) {
        new GuideView.Builder(context)
                .setTitle(title)
                .setContentText(subTitle)
                .setGravity(Gravity.center)
                .setTargetView(findViewById(view))
                .setDismissType(DismissType.anywhere)
                .setContentTextSize(12)
                .setTitleTextSize(14)
                .setTitleTypeFace(Typeface.SERIF)
                .setContentTypeFace(Typeface.SERIF)
                .setGuideListener(new GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        if (type == 1) {
                            showtwoGuide(context, "Share On", "You can share the Edit Image with any medium, like Facebook, Instagram & etc click on this button", R.id.ll_Sharing, 2);

                        } else if (type == 2) {
                            MyApplication.writeStringPref("fifth_step", "true");
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * Sends to the first resolved activity whose class name contains "facebook". If none match,
     * the loop ends without starting anything or telling the user. The MediaStore insert still
     * happens either way, because it runs before the query.
     */
    private void shareonFb() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        // Reads the view tag stored under the app_name key, which is null when no tag was set with
        // that key.
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, (String) tv_fb.getTag(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_STREAM, getImageUri(context, bitmap));
        List<ResolveInfo> resInfos = tv_fb.getContext().getPackageManager().queryIntentActivities(sharingIntent, 0);
        for (ResolveInfo resInfo : resInfos) {
            if (!(resInfo.activityInfo.name.contains("facebook"))) {
                continue;
            }
            ActivityInfo activity = resInfo.activityInfo;
            ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                    activity.name);
            // The category and flags are added only once a match is found, so
            // queryIntentActivities ran against the plain ACTION_SEND intent.
            sharingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            sharingIntent.setComponent(name);
            tv_fb.getContext().startActivity(sharingIntent);
            break;
        }
    }

    /**
     * Restricted to one package through setPackage. If that app is missing, the catch shows a long
     * toast.
     */
    public void sendMessage() {
        Intent intent = new Intent();
        intent.setType("image/jpeg");
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, getImageUri(context, bitmap));
        intent.putExtra(Intent.EXTRA_TEXT, R.string.app_name);
        intent.setPackage("com.facebook.orca");
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), "You don't seem to have Messenger installed on this device", Toast.LENGTH_LONG).show();
        }
    }

    private void callInstagram() {

        // A non-null launch intent is the installed check. When the app is absent, the else branch
        // opens the store's details link in a new task.
        if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setPackage("com.instagram.android");
            // Inserts a fresh gallery copy with its own title and description, separate from
            // getImageUri.
            share.putExtra(Intent.EXTRA_STREAM,Uri.parse(android.provider.MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "I am Happy", "Share happy !")));
            share.setType("image/jpeg");
            startActivity(share);

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(intent);
        }
    }

    /**
     * Sends plain text only, without any image, to the same package as sendMessage.
     */
    void openMessenger() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hello");
        shareIntent.setType("text/plain");
        shareIntent.setPackage("com.facebook.orca");
        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Oops!Can't open Facebook messenger right now. Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The null guard covers calls made before onCreate has found the container. Visibility follows
     * checkInternet at the moment of the call.
     */
    public void showAdView() {
        if (adContainerView == null) {
            return;
        }
        if (checkInternet()) {
            adContainerView.setVisibility(View.VISIBLE);
        } else {
            adContainerView.setVisibility(View.GONE);
        }
    }

    public void loadBanner(Context context, AdView adView) {
        AdRequest adRequest =
                new AdRequest.Builder().build();
        // The ad size is set before loadAd, because a banner needs a size before it can load.
        adView.setAdSize(getAdSize(context));
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * The cast requires context to be an Activity. The width is turned from pixels to dp by
     * dividing by density, and the cast to int truncates. For example, 1080 px at density 2.625
     * gives 411.43, which becomes 411 dp for the adaptive banner.
     */
    private AdSize getAdSize(Context context) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }
}
