/*
 * Robolectric tests that drive ColorActivity through its real layout with native graphics. Each
 * test writes a small picture file, launches the activity on its Uri, draws strokes with synthetic
 * touch events and checks the result by rendering the drawing frame to a bitmap. setUp swaps the
 * AsyncTask executor so background work runs inline, and the main looper is idled after each
 * action so posted work has finished. Both tour flags are preset so guide overlays stay hidden,
 * except in the test that walks through the tours.
 */
package com.Evtezo.ClothColorChanger.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.Evtezo.ClothColorChanger.R;
import com.Evtezo.ClothColorChanger.Utilies.BitmapHelper;
import com.Evtezo.ClothColorChanger.Utilies.ImageUtility;
import com.Evtezo.ClothColorChanger.Utilies.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorActivityTest {
    // The "cloth" (left half) and the background (right half) of the test picture.
    static final int CLOTH = Color.rgb(200, 80, 60), BACK = Color.rgb(60, 120, 200);

    ColorActivity activity;
    ActivityController<ColorActivity> controller;
    View drawing, frame;

    @Before
    public void setUp() {
        // Runs each AsyncTask on the calling thread, so image work started by the activity has
        // finished before launch returns; one test replaces this with a queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Marking both tours done keeps GuideView overlays from covering the screen and taking the
        // touches.
        MyApplication.writeStringPref("second_step", "true");
        MyApplication.writeStringPref("third_step", "true");
    }

    /**
     * Writes a width x height picture to the cache at quality 100, with the left half CLOTH and
     * the right half BACK, and returns its file Uri; at 40x30, columns 0-19 are CLOTH.
     */
    static Uri picture(String name, int width, int height, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BACK);
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, CLOTH);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return Uri.fromFile(file);
    }

    void launch(Uri uri) {
        // setup() runs create, start, resume and visible, so the layout has been measured before
        // the views are looked up.
        controller = Robolectric.buildActivity(ColorActivity.class, new Intent().setData(uri)).setup();
        activity = controller.get();
        idle();
        drawing = activity.findViewById(R.id.paint_panel);
        frame = activity.findViewById(R.id.fl_Drawing);
    }

    void launch() throws IOException {
        // The 40x30 PNG is fitted to the frame. At 320 wide each picture pixel spans 8 view
        // pixels, so view x 60 (picture x 7.5) falls on the cloth and x 260 (picture x 32.5) on
        // the background.
        launch(picture("photo.png", 40, 30, Bitmap.CompressFormat.PNG));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks and then idles, so handlers posted by the click have run before the assertions.
     */
    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void touch(View view, int action, float x, float y) {
        // A single-pointer event with time 0, sent through normal dispatch so that both touch
        // listeners and onTouchEvent see it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void stroke(float y) {
        // A horizontal stroke from x 40 to x 280 at height y, crossing both the cloth columns and
        // the background columns.
        touch(drawing, MotionEvent.ACTION_DOWN, 40, y);
        touch(drawing, MotionEvent.ACTION_MOVE, 280, y);
        touch(drawing, MotionEvent.ACTION_UP, 280, y);
    }

    /** The picture as the person sees it (and as Save captures it). */
    int pixel(int x, int y) {
        return ImageUtility.getInstance().loadBitmapFromView(frame).getPixel(x, y);
    }

    static boolean near(int color, int expected) {
        // A tolerance of 4 per channel absorbs rounding from scaling, blending and JPEG
        // compression.
        return Math.abs(Color.red(color) - Color.red(expected)) <= 4
                && Math.abs(Color.green(color) - Color.green(expected)) <= 4
                && Math.abs(Color.blue(color) - Color.blue(expected)) <= 4;
    }

    static boolean gray(int color) {
        // Requires exact equality of the channels, so a desaturated pixel passes and any tint
        // fails.
        return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
    }

    @Test
    public void loadsPictureUprightAndBoundedAndShowsItGray() throws IOException {
        Uri rotated = picture("rotated.jpg", 40, 30, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(rotated.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        launch(rotated);
        // The 40x30 picture, rotated by 90 degrees through EXIF, must load as 30 wide and 40 tall.
        assertEquals(30, activity.shaderbelowbitmap.getWidth());
        assertEquals(40, activity.shaderbelowbitmap.getHeight());
        // The frame takes the picture's shape: as tall as the layout, 3/4 as wide.
        View layout = activity.findViewById(R.id.ll_ImageLayout);
        assertEquals(layout.getHeight(), frame.getHeight());
        assertEquals(layout.getHeight() * 3 / 4, frame.getWidth(), 1);
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_ComeImage)).getDrawable()).getBitmap();
        // The displayed image is the gray version, while shaderbelowbitmap keeps the colours.
        assertTrue(gray(shown.getPixel(5, 5)));

        launch(picture("large.png", 2400, 1200, Bitmap.CompressFormat.PNG));
        // A 2400x1200 picture is expected to come down to 1000x500, keeping its 2:1 shape.
        assertEquals(1000, activity.shaderbelowbitmap.getWidth());
        assertEquals(500, activity.shaderbelowbitmap.getHeight());
    }

    @Test
    public void missingOrUnreadablePictureFinishesWithToast() {
        // With no Uri at all, the activity shows the toast and finishes; a path that cannot be
        // read must also make it finish.
        launch(null);
        assertTrue(activity.isFinishing());
        assertEquals("Image is corrupted, please try withh another Image!", ShadowToast.getTextOfLatestToast());

        launch(Uri.fromFile(new File("/nonexistent/photo.jpg")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void colourPopStrokeBringsBackColourWithBrushSizeAndOpacity() throws IOException {
        launch();
        assertEquals(320, frame.getWidth());
        // Before any stroke, the cloth shows gray.
        assertTrue(gray(pixel(60, 100)));

        touch(drawing, MotionEvent.ACTION_DOWN, 40, 100);
        // While a stroke is in progress the brush button is hidden, and it comes back on
        // ACTION_UP, following the drawing view's down and up signals.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_BrushDialog).getVisibility());
        touch(drawing, MotionEvent.ACTION_MOVE, 280, 100);
        touch(drawing, MotionEvent.ACTION_UP, 280, 100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_BrushDialog).getVisibility());
        // The stroke reveals the original colours, cloth over the cloth and background over the
        // background, while row 30, which the stroke never touched, stays gray.
        assertTrue(near(pixel(60, 100), CLOTH));
        assertTrue(near(pixel(260, 100), BACK));
        assertTrue(gray(pixel(60, 30)));

        // At progress 4 the stroke is narrow enough that a point 10 px below its line stays gray.
        activity.sbBrushSize.setProgress(4);
        stroke(180);
        assertTrue(near(pixel(60, 180), CLOTH));
        assertTrue(gray(pixel(60, 190)));

        // Opacity 0 makes the new stroke invisible, so the pixel stays gray.
        activity.sbOpacity.setProgress(0);
        stroke(40);
        assertTrue(gray(pixel(60, 40)));
    }

    @Test
    public void grayStrokePaintsGrayOverColour() throws IOException {
        launch();
        stroke(100);
        // Gray mode paints the gray image back over the colour that the first stroke revealed.
        click(R.id.tv_Gray);
        stroke(100);
        assertTrue(gray(pixel(60, 100)));
    }

    @Test
    public void recolorStrokePaintsPickedColourInMultiplyAndReplace() throws IOException {
        launch();
        click(R.id.tv_Recolor);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_Multicolor).getVisibility());
        RecyclerView palette = activity.findViewById(R.id.recycler_view_color_picker);
        // Palette children follow the swatch order, so child 5 is the sixth colour.
        palette.getChildAt(5).performClick();
        idle();
        stroke(60);
        // The recolour is expected to multiply the cloth by the picked colour, as computed by
        // multiplied.
        assertTrue(near(pixel(60, 60), multiplied(((ColorDrawable) palette.getChildAt(5).getBackground()).getColor())));

        click(R.id.iv_ColorPickerDialog);
        // The colour dialog opens as a popup window. Its first child is moved to 0 and the second
        // button of its last child is clicked, after which view_color shows the chosen colour.
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((SeekBar) popup.getChildAt(0)).setProgress(0);
        ViewGroup buttons = (ViewGroup) popup.getChildAt(popup.getChildCount() - 1);
        buttons.getChildAt(1).performClick();
        idle();
        stroke(120);
        int picked = ((ColorDrawable) activity.findViewById(R.id.view_color).getBackground()).getColor();
        // Moving the first control to 0 must give a colour of hue 0, within 1 degree.
        assertEquals(0f, hue(picked), 1f);
        assertTrue(near(pixel(60, 120), multiplied(picked)));

        click(R.id.tv_Replace);
        // Replace must give a coloured result that differs from both the original cloth and the
        // multiplied result at row 120.
        stroke(180);
        int replaced = pixel(60, 180);
        assertFalse(gray(replaced));
        assertFalse(near(replaced, CLOTH));
        assertFalse(near(replaced, pixel(60, 120)));
    }

    @Test
    public void quickPicksEndInTheLastColourAndLeavingDuringTasksIsSafe() throws IOException {
        List<Runnable> tasks = new ArrayList<>();
        // Queues the tasks instead of running them, so the test decides when each background job
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        launch();
        click(R.id.tv_Recolor);
        RecyclerView palette = activity.findViewById(R.id.recycler_view_color_picker);
        palette.getChildAt(5).performClick();
        // Task 0 is the gray filter from onCreate; task 1, the first pick's recolor, does its work.
        tasks.remove(1).run();
        // The second pick comes before the first one's result reaches the screen.
        palette.getChildAt(6).performClick();
        idle();
        stroke(60);
        // idle delivered the first pick's result although the second pick's task is still queued,
        // so strokes now use swatch 5.
        assertTrue(near(pixel(60, 60), multiplied(((ColorDrawable) palette.getChildAt(5).getBackground()).getColor())));
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
        }
        idle();
        stroke(120);
        // Once every queued task has run, including the second pick's, strokes use swatch 6: the
        // final colour is the one picked last.
        assertTrue(near(pixel(60, 120), multiplied(((ColorDrawable) palette.getChildAt(6).getBackground()).getColor())));

        // Leaving while the gray filter and a recolor are still queued.
        launch();
        click(R.id.tv_Recolor);
        ((RecyclerView) activity.findViewById(R.id.recycler_view_color_picker)).getChildAt(5).performClick();
        // The activity is destroyed while the gray filter and a recolour are still queued; running
        // them afterwards and idling must not throw.
        controller.pause().stop().destroy();
        tasks.forEach(Runnable::run);
        idle();
    }

    /** Multiply: each channel of the cloth becomes cloth * colour / 255. */
    static int multiplied(int color) {
        // For example, a white swatch leaves CLOTH (200,80,60) unchanged, while pure red gives
        // (200,0,0).
        return Color.rgb(Color.red(CLOTH) * Color.red(color) / 255, Color.green(CLOTH) * Color.green(color) / 255,
                Color.blue(CLOTH) * Color.blue(color) / 255);
    }

    static float hue(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[0];
    }

    @Test
    public void originalShowsUneditedAndStopsDrawingWhileCompareHolds() throws IOException {
        launch();
        View compare = activity.findViewById(R.id.iv_OldView);
        // Holding the compare button shows the unedited picture and hides the drawing panel;
        // releasing it brings back the gray view.
        touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(near(pixel(60, 100), CLOTH));
        assertEquals(View.GONE, drawing.getVisibility());
        touch(compare, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(gray(pixel(60, 100)));

        click(R.id.tv_Original);
        assertTrue(near(pixel(60, 100), CLOTH));
        // In Original mode the drawing panel refuses touches, so dispatch returns false.
        assertFalse(drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 100, 0)));
    }

    @Test
    public void moveDragsThenCentreButtonPutsBack() throws IOException {
        launch();
        float x = frame.getX(), y = frame.getY();
        click(R.id.tv_Move);
        // Undo is disabled while in Move mode.
        assertFalse(activity.findViewById(R.id.iv_undo).isEnabled());
        touch(frame, MotionEvent.ACTION_DOWN, 100, 100);
        touch(frame, MotionEvent.ACTION_MOVE, 130, 140);
        touch(frame, MotionEvent.ACTION_UP, 130, 140);
        // A one-finger drag of (30, 40) moves the frame by the same amount.
        assertEquals(x + 30, frame.getX(), 0.5);
        assertEquals(y + 40, frame.getY(), 0.5);
        // Two fingers 100 px apart side by side, then 200 px apart one above the other.
        frame.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The action's index bits carry pointer index 1, marking which pointer went down.
        frame.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 100, 0));
        frame.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 0, 0, 200));
        assertEquals(2f, frame.getScaleX(), 0.01);
        assertEquals(90f, frame.getRotation(), 0.5);

        click(R.id.tv_ColorPop);
        // Back in ColorPop mode, the centre button restores the frame's position and rotation.
        click(R.id.iv_Move);
        assertEquals(x, frame.getX(), 0.5);
        assertEquals(y, frame.getY(), 0.5);
        assertEquals(0f, frame.getRotation(), 0);
    }

    /** An event with one finger at (at, at) and a second at (at + dx, at + dy). */
    static MotionEvent twoFingers(int action, float at, float dx, float dy) {
        // Builds a two-pointer event with ids 0 and 1, x and y precision 1, and 0 for every other
        // field.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at + i * dx;
            coords[i].y = at + i * dy;
        }
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void undoDropsLastStrokeAndClearAllAfterConfirmation() throws IOException {
        launch();
        stroke(60);
        stroke(180);
        // Undo drops the later stroke at row 180, and the stroke at row 60 stays.
        click(R.id.iv_undo);
        assertTrue(near(pixel(60, 60), CLOTH));
        assertTrue(gray(pixel(60, 180)));

        click(R.id.iv_Discard);
        // Clear all takes effect only after the positive button of the confirmation dialog is
        // pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(gray(pixel(60, 60)));
    }

    @Test
    public void backAsksBeforeDiscarding() throws IOException {
        launch();
        click(R.id.iv_Back);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the screen open, and the positive button finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        click(R.id.iv_Back);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toursStoreTheirFlagsAfterTheLastStep() throws IOException {
        // With second_step cleared, the main tour shows. It has 11 steps, each dismissed by a
        // touch on the topmost GuideView, and the flag is written only after the last step.
        MyApplication.writeStringPref("second_step", "");
        launch();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int step = 1; step <= 11; step++) {
            assertEquals("", MyApplication.readStringPref("second_step"));
            View guide = decor.getChildAt(decor.getChildCount() - 1);
            assertTrue(guide instanceof GuideView);
            touch(guide, MotionEvent.ACTION_DOWN, 1, 1);
            idle();
        }
        assertEquals("true", MyApplication.readStringPref("second_step"));
        assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof GuideView);

        // The recolor tour: three steps, then "third_step".
        MyApplication.writeStringPref("third_step", "");
        // Entering recolour with third_step cleared starts its three-step tour.
        click(R.id.tv_Recolor);
        for (int step = 1; step <= 3; step++) {
            assertEquals("", MyApplication.readStringPref("third_step"));
            touch(decor.getChildAt(decor.getChildCount() - 1), MotionEvent.ACTION_DOWN, 1, 1);
            idle();
        }
        assertEquals("true", MyApplication.readStringPref("third_step"));
    }

    @Test
    public void saveHandsDrawnPictureToFilterActivity() throws IOException {
        launch();
        stroke(100);
        click(R.id.tv_Save);
        // Save must start FilterActivity and leave the captured frame in BitmapHelper at the
        // frame's size, with the stroked row in colour and the rest gray.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), next.getComponent().getClassName());
        Bitmap saved = BitmapHelper.getInstance().getBitmap();
        assertEquals(frame.getWidth(), saved.getWidth());
        assertTrue(near(saved.getPixel(60, 100), CLOTH));
        assertTrue(gray(saved.getPixel(60, 30)));
        assertNotEquals(saved.getPixel(60, 100), saved.getPixel(60, 30));
    }
}
