/*
 * Tests ShareActivity against a 20x10 PNG that is written to the app's external Pictures folder
 * before each test and passed by absolute path in the "urii" extra. Most tests launch with the
 * tour marked done, click a share button and inspect the intent Robolectric recorded. The shadow
 * package manager makes apps look installed, and turning on Robolectric's activity check makes
 * unresolvable starts fail. Other tests cover pinch zoom, a banner container that depends on
 * connectivity, and a two-bubble tour that sets the "fifth_step" preference.
 */
package com.Evtezo.ClothColorChanger.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.Evtezo.ClothColorChanger.R;
import com.Evtezo.ClothColorChanger.Utilies.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File file;

    @Before
    public void writePicture() throws Exception {
        // FileProvider caches its roots statically; each test has a new external-files dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // getDeclaredField reaches the non-public field, and setAccessible lets the test read it.
        // get(null) works because the field is static, and the map is cleared in place so the
        // provider rebuilds its roots for this test's folder.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        int[] px = new int[20 * 10];
        for (int i = 0; i < px.length; i++) {
            // Pixels are row-major with width 20, so columns 0 to 9 are red and 10 to 19 are blue:
            // i = 25 is column 5, red.
            px[i] = i % 20 < 10 ? Color.RED : Color.BLUE;
        }
        // The More test expects a URI ending in pictures/shared.png, which depends on this folder
        // and file name.
        file = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shared.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so exactly 20x10 pixels are read
            // back.
            Bitmap.createBitmap(px, 20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * launch and start differ only in the preference: launch marks the tour done first, while
     * start leaves it unchanged so the tour test still sees the bubbles.
     */
    private ShareActivity launch() {
        MyApplication.writeStringPref("fifth_step", "true"); // tour done: no bubble in the way
        return start();
    }

    private ShareActivity start() {
        Intent intent = new Intent(app, ShareActivity.class).putExtra("urii", file.getAbsolutePath());
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /**
     * Also takes the recorded intent off Robolectric's queue, so each click sees only what it
     * started; the result is null if the click started nothing.
     */
    private Intent click(ShareActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Once the component is registered with an intent filter, package manager queries resolve to
     * it, so the app appears installed.
     */
    private void addApp(String pkg, String cls, IntentFilter filter) throws Exception {
        ComponentName name = new ComponentName(pkg, cls);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(name);
        pm.addIntentFilterForActivity(name, filter);
    }

    private static Uri stream(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    // Facebook, Instagram, Twitter and Messenger share a copy inserted into MediaStore.
    private static void assertMediaStream(Intent intent) {
        // Only the prefix is checked, so any row id at the end is accepted.
        assertTrue(stream(intent).toString().startsWith("content://media/external/images/media/"));
    }

    @Test
    public void showsPictureFromUriiZoomable() {
        ShareActivity activity = launch();
        ImageView iv = activity.findViewById(R.id.iv_SavedImage);
        Bitmap shown = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        assertEquals(20, shown.getWidth());
        assertEquals(10, shown.getHeight());

        View zoom = activity.findViewById(R.id.zm_Zoom);
        zoom.dispatchTouchEvent(ColorActivityTest.twoFingers(MotionEvent.ACTION_DOWN, 10, 0, 50));
        // The action code carries pointer index 1 in its index bits, so this is the second finger
        // going down. The loop then raises the last argument from 100 to 400 over seven moves, in
        // steps of 50.
        zoom.dispatchTouchEvent(ColorActivityTest.twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 0, 50));
        for (int span = 100; span <= 400; span += 50) {
            zoom.dispatchTouchEvent(ColorActivityTest.twoFingers(MotionEvent.ACTION_MOVE, 10, 0, span));
        }
        assertTrue(iv.getScaleX() > 1.5f);
    }

    @Test
    public void moreOpensChooserWithFileProviderUri() {
        Intent chooser = click(launch(), R.id.tv_More);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.Evtezo.ClothColorChanger.fileProvider/pictures/shared.png"), stream(send));
    }

    @Test
    public void facebookSharesToFacebookActivity() throws Exception {
        addApp("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler",
                new IntentFilter(Intent.ACTION_SEND, "image/*"));
        Intent started = click(launch(), R.id.tv_Facebook);
        assertEquals("com.facebook.composer.shareintent.ImplicitShareIntentHandler", started.getComponent().getClassName());
        assertMediaStream(started);
    }

    @Test
    public void instagramSharesWhenInstalled() throws Exception {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only a launcher filter is registered, so the package exists without declaring a send
        // filter; the share intent is still addressed to it by package.
        addApp("com.instagram.android", "com.instagram.android.Main", launcher);
        Intent started = click(launch(), R.id.tv_Insta);
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("com.instagram.android", started.getPackage());
        assertMediaStream(started);
    }

    @Test
    public void instagramOpensStoreWhenMissing() {
        // No activity of that package is registered here, so the click takes the store branch.
        Intent started = click(launch(), R.id.tv_Insta);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://details?id=com.instagram.android"), started.getData());
    }

    @Test
    public void twitterAndMessengerShareThePicture() {
        // No apps are registered, and by default Robolectric records starts without resolving
        // them, so both intents are recorded.
        ShareActivity activity = launch();
        Intent twitter = click(activity, R.id.tv_Twitter);
        assertEquals("com.twitter.android", twitter.getComponent().getPackageName());
        assertMediaStream(twitter);
        Intent messenger = click(activity, R.id.tv_Messenger);
        assertEquals("com.facebook.orca", messenger.getPackage());
        assertMediaStream(messenger);
    }

    @Test
    public void missingTwitterAndMessengerShowToasts() {
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the expected toasts show the activity handles that
        // failure.
        shadowOf(app).checkActivities(true);
        ShareActivity activity = launch();
        activity.findViewById(R.id.tv_Twitter).performClick();
        assertEquals("You don't seem to have twitter installed on this device", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tv_Messenger).performClick();
        assertEquals("You don't seem to have Messenger installed on this device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeOpensMainClearingTop() {
        Intent started = click(launch(), R.id.ivHome);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void bannerShownOnlyOnline() {
        assertEquals(View.VISIBLE, launch().findViewById(R.id.adContainerView).getVisibility());
        // Robolectric reports a connected network by default; with no active network info, the
        // second launch must hide the container.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, launch().findViewById(R.id.adContainerView).getVisibility());
    }

    @Test
    public void tourDoneAfterBothBubblesDismissed() {
        ShareActivity activity = start();
        dismissGuide(activity);
        // assertNotEquals also passes while the preference is still unset.
        assertNotEquals("true", MyApplication.readStringPref("fifth_step"));
        dismissGuide(activity);
        assertEquals("true", MyApplication.readStringPref("fifth_step"));
    }

    private static void dismissGuide(ShareActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View guide = null;
        // Keeps the last GuideView among the decor's children, so the one added last is the one
        // tapped.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                guide = decor.getChildAt(i);
            }
        }
        assertNotNull(guide);
        long now = SystemClock.uptimeMillis();
        // A single down event at (1, 1) serves as the tap. idle then runs whatever the dismissal
        // posted to the main looper before the caller checks the preference.
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
