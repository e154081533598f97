/*
 * Lets the user paint over an image so that chosen areas change appearance. The image comes from
 * the launching Intent and is kept as an unedited copy, shaderbelowbitmap. From that copy the
 * activity builds other versions: gray, multiply-tinted or overlay-tinted. Each version is passed
 * to the BrushDrawingView through brushEraser, setBrushEraserSize and setEraserOpacity. The mode
 * buttons in onClick set the flags eraser, gray, color and original, which tell the two seek-bar
 * listeners which bitmap to pass. Recolors run in ColorAsync and the full gray image in
 * FilterAsync; tasksRunning counts these tasks so onDestroy keeps their shared source. Saving
 * takes a snapshot of fl_Drawing, hands it to BitmapHelper and opens FilterActivity.
 */
package com.Evtezo.ClothColorChanger.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Evtezo.ClothColorChanger.NormalColorPicker.ColorPickerAdapter;
import com.Evtezo.ClothColorChanger.R;
import com.Evtezo.ClothColorChanger.Utilies.BitmapHelper;
import com.Evtezo.ClothColorChanger.Utilies.BrushDrawingView;
import com.Evtezo.ClothColorChanger.Utilies.ImageUtility;
import com.Evtezo.ClothColorChanger.Utilies.MultiTouchListenerText;
import com.Evtezo.ClothColorChanger.Utilies.MyApplication;

import net.alhazmy13.imagefilter.ImageFilter;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

import top.defaults.colorpicker.ColorPickerPopup;

public class ColorActivity extends BaseActivity implements View.OnClickListener, BrushDrawingView.HideListener {
    String path;
    ContentLoadingProgressBar progressBar;


    /**
     * Custom view that receives the current bitmap, brush size and opacity, and reports touch-down
     * and touch-up through onButtonClicked.
     */
    private BrushDrawingView drawingView;
    private RelativeLayout rl_Brushs, rlmulticolor;
    RelativeLayout fl_Drawing;
    /**
     * iv_ComeImage shows resultGallery or the original under the drawing layer. iv_oldimage is the
     * press-and-hold compare button. iv_Move recenters fl_Drawing.
     */
    ImageView iv_Back, iv_ComeImage, iv_oldimage, iv_ColorPickerDialog, iv_brushdialog, iv_undo, iv_discard, iv_Move;
    /**
     * eraser, gray and color choose which bitmap the brush-size and opacity sliders pass to
     * drawingView. Original mode clears all three, so the sliders then change nothing in the
     * drawing view.
     */
    boolean filterback, gray, original, replace, eraser, color, cameraresult;
    /**
     * shaderbelowbitmap is the mutable unedited copy, used by every recolor and by the compare
     * view. bitmapShader is the decoded image passed to the drawing view in color-pop mode.
     */
    public Bitmap shaderbelowbitmap, bitmapShader;
    /**
     * bitmapColor is the current tinted bitmap and is rebuilt on each color pick or
     * Replace/Multiply switch. bitmapGray is the gray brush bitmap. colorGray only seeds the first
     * bitmapColor.
     */
    Bitmap bitmapColor, bitmapGray, colorGray, res;
    TextView tv_gray, tv_recolor, tv_Eraser, tv_Original, tv_Move, tv_replace, tv_multiply, tvSave, tv_brushsize;
    AppCompatSeekBar sbBrushSize, sbOpacity;
    Dialog dialog;
    /**
     * PaintModeOn is true while touches go to the drawing view; btnMove clears it and
     * enableButtons sets it again.
     */
    boolean PaintModeOn = false;
    boolean ismove = false;
    /**
     * Starts true, so color picks use multiply tinting until Replace is pressed. Replace and
     * Multiply always set this flag and replace to opposite values.
     */
    boolean multiply = true;
    private static final String TAG = "Touch";



    /**
     * Decodes the file at path and rotates it upright from its EXIF orientation. For example, a
     * 4000x3000 photo tagged ROTATE_90 comes back 3000x4000. Any exception returns null, including
     * the one raised when decodeFile gives null and bmp.getWidth() is called.
     */
    private Bitmap getResultGallery(String path) {
        Bitmap bmp = BitmapFactory.decodeFile(path);

        ExifInterface ei;
        Bitmap rotatedBitmap = null;
        try {
            ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            // These EXIF orientations need 90°, 180° and 270° clockwise rotation. Any other value
            // leaves the matrix as identity.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }

            // The true argument turns on bilinear filtering during the rotation; an identity
            // matrix gives a same-sized copy.
            rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true); // rotating bitmap
        } catch (Exception e) {
        }


        return rotatedBitmap;

    }

    private Context context;

    /**
     * The bitmap shown in iv_ComeImage under the drawing layer. FilterAsync sets it to the gray
     * image, the "newval" path sets it directly, and original mode replaces it with
     * shaderbelowbitmap.
     */
    Bitmap resultGallery;
    // ColorAsync and FilterAsync tasks queued or running; onDestroy keeps their source bitmap.
    int tasksRunning;


    /**
     * Setup order matters. init must look up the views before listener attaches handlers to them,
     * and the image must be decoded before initView and the bitmap filters run. The seek bars are
     * looked up inside the brush dialog, after initView. That works because initView's layout
     * callback only runs after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color);
        context = this;

        init();

        listener();

        // The swatch starts at the default selectedColor; each finished ColorAsync replaces it
        // with the color that task used.
        viewColor.setBackgroundColor(selectedColor);
        if (getIntent().getData() != null) {

            // The image comes from the Intent's data URI, with 1000 and 1000 passed to
            // ImageUtility as its size arguments.
            bitmapShader = ImageUtility.getInstance().checkExifAndManageRotation(this, getIntent().getData(), 1000, 1000);
        } else {
            // Execution continues after this branch. bitmapShader is still null, so the null check
            // below shows the toast again and returns before any bitmap work.
            Toast.makeText(this, "Image is corrupted, please try withh another Image!", Toast.LENGTH_SHORT).show();
            supportFinishAfterTransition();
        }
        if (bitmapShader == null) {
            Toast.makeText(this, "Image is corrupted, please try withh another Image!", Toast.LENGTH_SHORT).show();
            supportFinishAfterTransition();
            return;
        }

        // A mutable copy, so the later tinting and filtering read from a bitmap separate from
        // bitmapShader. Canvas drawing needs mutable bitmaps.
        shaderbelowbitmap = bitmapShader.copy(bitmapShader.getConfig(), true);


        // Only registers a layout callback. fl_Drawing is sized and the first eraser brush is set
        // once the layout pass has measured ll_Image.
        initView();


        // The gray version is computed in the background and, on completion, becomes
        // resultGallery and the image shown under the drawing view.
        new FilterAsync(ImageFilter.Filter.GRAY, progressBar).execute(shaderbelowbitmap);
        // The brush dialog is built once and reused; iv_BrushDialog only shows it. Its two seek
        // bars outlive each showing, so their progress values persist between openings.
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_brush);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        tv_brushsize = dialog.findViewById(R.id.tv_BrushSize);
        sbBrushSize = dialog.findViewById(R.id.sb_BrushSize);
        sbOpacity = dialog.findViewById(R.id.sbOpacity);

        // bitmapGray is also built synchronously here, because the gray brush mode needs it before
        // FilterAsync finishes.
        bitmapGray = ImageFilter.applyFilter(bitmapShader, ImageFilter.Filter.GRAY);
        // LightingColorFilter multiplies each RGB channel by the orange resource's matching
        // channel divided by 255, and the add value of 1 raises blue by one step.
        colorGray = setColor(shaderbelowbitmap, getResources().getColor(R.color.orange));
        // A separate copy, so recycling bitmapColor on the first recolor leaves colorGray alone.
        bitmapColor = colorGray.copy(colorGray.getConfig(), true);
        sbBrushSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Reapplies the brush size with the bitmap of the active mode, checking eraser, then
            // gray, then color. Clearing the other flags keeps exactly one mode active. With no
            // mode flag set, for example in original mode, nothing is passed on.
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (eraser) {


                    gray = false;
                    color = false;
                    original = false;

                    drawingView.setBrushEraserSize(i, bitmapShader, fl_Drawing.getWidth(), fl_Drawing.getHeight());
                } else if (gray) {


                    eraser = false;
                    color = false;
                    original = false;

                    drawingView.setBrushEraserSize(i, bitmapGray, fl_Drawing.getWidth(), fl_Drawing.getHeight());
                } else if (color) {


                    eraser = false;
                    gray = false;
                    original = false;

                    drawingView.setBrushEraserSize(i, bitmapColor, fl_Drawing.getWidth(), fl_Drawing.getHeight());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Same mode dispatch as the size slider, but for opacity. This listener leaves the
            // original flag as it is.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (eraser) {


                    gray = false;
                    color = false;

                    drawingView.setEraserOpacity(progress, bitmapShader, fl_Drawing.getWidth(), fl_Drawing.getHeight());
                } else if (gray) {


                    eraser = false;
                    color = false;

                    drawingView.setEraserOpacity(progress, bitmapGray, fl_Drawing.getWidth(), fl_Drawing.getHeight());
                } else if (color) {


                    eraser = false;
                    gray = false;

                    drawingView.setEraserOpacity(progress, bitmapColor, fl_Drawing.getWidth(), fl_Drawing.getHeight());
                }
                Log.d("@@@", String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Holding the button shows the unedited image and hides the drawing layer. Releasing it
        // restores resultGallery, which is first set to the original when original mode is
        // active.
        iv_oldimage.setOnTouchListener(new View.OnTouchListener() {

            // Returning false lets the view's click listener still receive the gesture; onClick
            // has no case for iv_OldView, so only this touch handling has an effect. After
            // original mode, releasing sets resultGallery to the unedited bitmap itself.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv_ComeImage.setImageBitmap(shaderbelowbitmap);
                        drawingView.setVisibility(View.GONE);
                        break;

                    case MotionEvent.ACTION_UP:
                        if (original) {
                            resultGallery = shaderbelowbitmap;
                            iv_ComeImage.setImageBitmap(resultGallery);
                            drawingView.setVisibility(View.VISIBLE);
                        } else {
                            iv_ComeImage.setImageBitmap(resultGallery);
                            drawingView.setVisibility(View.VISIBLE);
                        }
                        break;

                }
                return false;
            }
        });
        // With the "newval" extra, bitmapShader is made the same object as shaderbelowbitmap. A
        // second layout callback is registered, and a gray image is computed here synchronously
        // and shown at once. The FilterAsync started above later replaces resultGallery with its
        // own gray result.
        if (getIntent().hasExtra("newval")) {
            filterback = getIntent().getBooleanExtra("newval", false);
            bitmapShader = shaderbelowbitmap;
            initView();

            resultGallery = ImageFilter.applyFilter(bitmapShader, ImageFilter.Filter.GRAY);
            iv_ComeImage.setImageBitmap(resultGallery);

            filterback = false;
        }
        // The eleven-step tour runs only until the "second_step" preference reads "true", which
        // showGuide writes when its last step is dismissed.
        if (!MyApplication.readStringPref("second_step").equalsIgnoreCase("true")) {

            showGuide(this, "Color Pop", "Here you can remove color from your image, click on this button", R.id.tv_ColorPop, 1);


        }
    }

    /**
     * Fits fl_Drawing inside ll_Image at the image's aspect ratio. For a 1000x750 image in a
     * 1080x1500 container, the ratio is 1.333 and the height is 810, which fits, so the frame is
     * 1080x810. For a 750x1000 image in 1080x1200, the height would be 1440, so the height is
     * capped at 1200 and the width becomes 900. It then enters color-pop mode with bitmapShader.
     */
    private void initView() {
        ll_Image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removing the listener first makes the sizing run once per registration;
                // otherwise every later layout pass would reset the frame and force eraser mode
                // again.
                ll_Image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int layoutHeight = ll_Image.getHeight();
                int layoutWidth = ll_Image.getWidth();
                float ratio = (float) shaderbelowbitmap.getWidth() / shaderbelowbitmap.getHeight();
                int height = (int) (layoutWidth / ratio);
                int width;
                if (height > layoutHeight) {
                    height = layoutHeight;
                    width = (int) (height * ratio);
                } else {
                    width = layoutWidth;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fl_Drawing.getLayoutParams();
                params.width = width;
                params.height = height;
                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                fl_Drawing.setLayoutParams(params);
                enableButtons();
                eraser = true;
                drawingView.brushEraser(bitmapShader, width, height);
                drawingView.setBrushEraserSize(sbBrushSize.getProgress(), bitmapShader, width, height);
                drawingView.setEraserOpacity(sbOpacity.getProgress(), bitmapShader, width, height);
            }
        });
    }

    /**
     * Sends each of these clicks to onClick, which switches on the view id. tv_Eraser is the view
     * with id tv_ColorPop.
     */
    private void listener() {
        tv_Move.setOnClickListener(this);
        tv_Original.setOnClickListener(this);
        tv_replace.setOnClickListener(this);
        tv_multiply.setOnClickListener(this);
        tv_gray.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tv_Eraser.setOnClickListener(this);
        tv_recolor.setOnClickListener(this);
        iv_discard.setOnClickListener(this);
        iv_undo.setOnClickListener(this);
        iv_Back.setOnClickListener(this);
        iv_Move.setOnClickListener(this);
        iv_brushdialog.setOnClickListener(this);
        iv_ColorPickerDialog.setOnClickListener(this);
        iv_oldimage.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Shows one coach mark on targetView. Dismissing it by a tap outside shows the next step, from
     * 1 to 11, each on a different control. Only dismissing step 11 writes the "second_step"
     * preference, so leaving earlier restarts the tour on the next launch.
     */
    public void showGuide(Context context, String title, String content, int targetView, int steps) {


        new GuideView.Builder(context)
                .setTitle(title)
                .setContentText(content)
                .setGravity(Gravity.center)
                .setTargetView(findViewById(targetView))
                .setDismissType(DismissType.outside)
                .setContentTextSize(12)
                .setTitleTextSize(14)
                .setTitleTypeFace(Typeface.SERIF)
                .setContentTypeFace(Typeface.SERIF)
                .setGuideListener(new GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        if (steps == 1) {
                            showGuide(context, "Gray", "If you want to gray color your image, click  on this button", R.id.tv_Gray, 2);

                        } else if (steps == 2) {
                            showGuide(context, "Recolor", "If you want to give different colors to your image then you can choose the color, click on this button", R.id.tv_Recolor, 3);

                        } else if (steps == 3) {
                            showGuide(context, "Original", "If you want to change your dress color by selecting original image, click on this button", R.id.tv_Original, 4);

                        } else if (steps == 4) {
                            showGuide(context, "Move and Zoom", "If you want to zoom into your image and move your image, click on this button", R.id.tv_Move, 5);

                        } else if (steps == 5) {
                            showGuide(context, "View", "If you want to see your original image and edit image together, click on this button", R.id.iv_OldView, 6);

                        } else if (steps == 6) {
                            showGuide(context, "Sizes", "Here you can change the Brush size and Opacity, click on this button", R.id.iv_BrushDialog, 7);

                        } else if (steps == 7) {
                            showGuide(context, "Undo", "If you want to undo, click  on this button", R.id.iv_undo, 8);

                        } else if (steps == 8) {
                            showGuide(context, "Go to the center", "You can place this image in the center, click on this button", R.id.iv_Move, 9);
                        } else if (steps == 9) {
                            showGuide(context, "Clear all", "If you want to remove all the colors on the Image click on this button", R.id.iv_Discard, 10);

                        } else if (steps == 10) {
                            showGuide(context, "Next screen", "If you want to go to another screen, click, on this button", R.id.tv_Save, 11);
                        } else if (steps == 11) {

                            MyApplication.writeStringPref("second_step", "true");

                        }

                    }
                })
                .build()
                .show();

    }

    /**
     * Three-step tour of the recolor controls, started from the Recolor button. It runs Multiply,
     * then Replace, then the color picker button, and dismissing step 3 writes "third_step" so the
     * tour is not shown again. Any tap dismisses a step.
     */
    public void showtwoGuide(Context context, String title, String content, int targetView, int steps) {


        new GuideView.Builder(context)
                .setTitle(title)
                .setContentText(content)
                .setGravity(Gravity.center)
                .setTargetView(findViewById(targetView))
                .setDismissType(DismissType.anywhere)
                .setContentTextSize(10)
                .setTitleTextSize(12)
                .setTitleTypeFace(Typeface.SERIF)
                .setContentTypeFace(Typeface.SERIF)
                .setGuideListener(new GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        if (steps == 1) {
                            showtwoGuide(context, "Replace", "Here you can replace one color with another color click on this button", R.id.tv_Replace, 2);

                        }
                        if (steps == 2) {
                            showtwoGuide(context, "Multiple Color", "Here You can also select more colors, click on this button", R.id.iv_ColorPickerDialog, 3);

                        } else if (steps == 3) {

                            MyApplication.writeStringPref("third_step", "true");

                        }


                    }
                })
                .build()
                .show();

    }


    ColorPickerAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Default pick color as an ARGB int with full alpha; it seeds the swatch and the popup
     * picker's initial color.
     */
    int selectedColor = 0xffff5733;


    /**
     * Looks up every view in the activity layout. The brush dialog's views are looked up
     * separately in onCreate, because they live in the dialog's own layout.
     */
    private void init() {
        tvSave = findViewById(R.id.tv_Save);
        progressBar = findViewById(R.id.progressBar);
        tv_Original = findViewById(R.id.tv_Original);
        tv_multiply = findViewById(R.id.tv_Multiply);
        tv_replace = findViewById(R.id.tv_Replace);
        fl_Drawing = findViewById(R.id.fl_Drawing);
        drawingView = findViewById(R.id.paint_panel);
        iv_ComeImage = findViewById(R.id.iv_ComeImage);
        tv_recolor = findViewById(R.id.tv_Recolor);
        tv_Eraser = findViewById(R.id.tv_ColorPop);
        tv_gray = findViewById(R.id.tv_Gray);
        tv_Move = findViewById(R.id.tv_Move);
        recyclerView = findViewById(R.id.recycler_view_color_picker);
        iv_undo = findViewById(R.id.iv_undo);
        iv_brushdialog = findViewById(R.id.iv_BrushDialog);
        iv_oldimage = findViewById(R.id.iv_OldView);
        iv_Back = findViewById(R.id.iv_Back);
        iv_ColorPickerDialog = findViewById(R.id.iv_ColorPickerDialog);
        iv_Move = findViewById(R.id.iv_Move);
        iv_discard = findViewById(R.id.iv_Discard);
        rlmulticolor = findViewById(R.id.rl_Multicolor);
        ll_Image = findViewById(R.id.ll_ImageLayout);

        viewColor = findViewById(R.id.view_color);

    }


    /**
     * Each mode case resets the label colors, highlights its own label and sets the mode flags. It
     * then hands drawingView the matching bitmap, sized to fl_Drawing's current width and height.
     * Replace and Multiply rebuild bitmapColor at once on the UI thread; color picks rebuild it in
     * ColorAsync.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Color-pop mode: the brush works with bitmapShader, and the recolor strip and color
            // list are hidden.
            case R.id.tv_ColorPop:
                resetModeTextColors();
                setTextViewTextColor(tv_Eraser, R.color.colorPrimary);

                enableButtons();
                eraser = true;
                gray = false;
                color = false;
                original = false;
                rlmulticolor.setVisibility(View.GONE);
                drawingView.brushEraser(bitmapShader, (fl_Drawing.getWidth()), (fl_Drawing.getHeight()));
                drawingView.setBrushEraserSize(sbBrushSize.getProgress(), bitmapShader, (fl_Drawing.getWidth()), (fl_Drawing.getHeight()));
                drawingView.setEraserOpacity(sbOpacity.getProgress(), bitmapShader, (fl_Drawing.getWidth()), (fl_Drawing.getHeight()));
                recyclerView.setVisibility(View.GONE);
                break;
            // Gray mode uses the bitmapGray built in onCreate, so it works even before FilterAsync
            // has finished.
            case R.id.tv_Gray:
                resetModeTextColors();
                setTextViewTextColor(tv_gray, R.color.colorPrimary);
                enableButtons();
                eraser = false;
                gray = true;
                color = false;

                rlmulticolor.setVisibility(View.GONE);

                drawingView.brushEraser(bitmapGray, (fl_Drawing.getWidth()), (fl_Drawing.getHeight()));
                drawingView.setBrushEraserSize(sbBrushSize.getProgress(), bitmapGray, (fl_Drawing.getWidth()), (fl_Drawing.getHeight()));
                drawingView.setEraserOpacity(sbOpacity.getProgress(), bitmapGray, (fl_Drawing.getWidth()), (fl_Drawing.getHeight()));
                recyclerView.setVisibility(View.GONE);
                break;
            // Leaves eraser, gray and color unchanged but still hands the new tinted bitmap to
            // drawingView. The old bitmapColor is recycled before the new overlay-tinted one is
            // built from shaderbelowbitmap and selectedColor.
            case R.id.tv_Replace:

                removeMulticolorbg();

                tv_replace.setBackgroundResource(R.drawable.rect_backk);
                tv_replace.setTextColor(getResources().getColor(R.color.white));
                multiply = false;
                replace = true;

                if (bitmapColor != null && !bitmapColor.isRecycled()) {
                    bitmapColor.recycle();
                    bitmapColor = null;

                    bitmapColor = setReplaceColor(shaderbelowbitmap, selectedColor);
                } else {

                    bitmapColor = setReplaceColor(shaderbelowbitmap, selectedColor);
                }
                drawingView.brushEraser(bitmapColor, (fl_Drawing.getWidth()), (fl_Drawing.getHeight()));
                drawingView.setBrushEraserSize(sbBrushSize.getProgress(), bitmapColor, (fl_Drawing.getWidth()), (fl_Drawing.getHeight()));
                drawingView.setEraserOpacity(sbOpacity.getProgress(), bitmapColor, (fl_Drawing.getWidth()), (fl_Drawing.getHeight()));
                break;
            // Mirror of Replace using multiply tinting. Setting multiply true and replace false
            // makes later color picks go through setMultiplyColor.
            case R.id.tv_Multiply:

                removeMulticolorbg();
                tv_multiply.setBackgroundResource(R.drawable.rect_backk);
                tv_multiply.setTextColor(getResources().getColor(R.color.white));
                multiply = true;
                replace = false;

                if (bitmapColor != null && !bitmapColor.isRecycled()) {
                    bitmapColor.recycle();
                    bitmapColor = null;

                    bitmapColor = setMultiplyColor(shaderbelowbitmap, selectedColor);
                } else {

                    bitmapColor = setMultiplyColor(shaderbelowbitmap, selectedColor);
                }
                drawingView.brushEraser(bitmapColor, (fl_Drawing.getWidth()), (fl_Drawing.getHeight()));
                drawingView.setBrushEraserSize(sbBrushSize.getProgress(), bitmapColor, (fl_Drawing.getWidth()), (fl_Drawing.getHeight()));
                drawingView.setEraserOpacity(sbOpacity.getProgress(), bitmapColor, (fl_Drawing.getWidth()), (fl_Drawing.getHeight()));
                break;


            case R.id.iv_BrushDialog:

                dialog.show();
                break;
            case R.id.iv_ColorPickerDialog:

                new top.defaults.colorpicker.ColorPickerPopup.Builder(this)
                        .initialColor(selectedColor) // Set initial color
                        .enableBrightness(true) // Enable brightness slider or not
                        .enableAlpha(true) // Enable alpha slider or not
                        .okTitle("Choose")
                        .cancelTitle("Cancel")
                        .showIndicator(true)
                        .showValue(true)
                        .build()
                        .show(drawingView, new top.defaults.colorpicker.ColorPickerPopup.ColorPickerObserver() {
                            @Override
                            public void onColorPicked(int color) {
                                selectedColor = color;

                                // When an old bitmap exists, it is recycled. Then the recolor runs
                                // in ColorAsync, whose onPostExecute pushes the result to the
                                // drawing view; tasks finish in the order of the picks.
                                if (bitmapColor != null && !bitmapColor.isRecycled()) {
                                    bitmapColor.recycle();
                                    bitmapColor = null;
                                }

                                // Exactly one of multiply or replace is true at any time, so each
                                // pick starts one ColorAsync. bitmapColor stays null until that
                                // task's onPostExecute stores the result.
                                if (multiply) {
                                    replace = false;
                                    new ColorAsync(color, shaderbelowbitmap).execute();
                                } else if (replace) {
                                    multiply = false;
                                    new ColorAsync(color, shaderbelowbitmap).execute();
                                }
                            }
                        });
                break;
            // Recolor mode sets a black brush color, size and opacity, then switches to
            // bitmapColor. btnPaintClicked toggles the recolor strip, re-enables drawing and
            // rebuilds the color list.
            case R.id.tv_Recolor:
                resetModeTextColors();

                // The second tour starts only while the "third_step" preference is not "true".
                if (!MyApplication.readStringPref("third_step").equalsIgnoreCase("true")) {

                    showtwoGuide(this, "Multiply", "Here you can give any dark effect on this image and place another color on top of one color, click on this button", R.id.tv_Multiply, 1);

                }

                setTextViewTextColor(tv_recolor, R.color.colorPrimary);
                drawingView.setBrushSize(sbBrushSize.getProgress());
                drawingView.setOpacity(sbOpacity.getProgress());
                drawingView.setBrushColor(Color.BLACK);

                eraser = false;

                gray = false;

                color = true;
                original = false;

                drawingView.brushEraser(bitmapColor, (fl_Drawing.getWidth()), (fl_Drawing.getHeight()));
                drawingView.setBrushEraserSize(sbBrushSize.getProgress(), bitmapColor, (fl_Drawing.getWidth()), (fl_Drawing.getHeight()));
                drawingView.setEraserOpacity(sbOpacity.getProgress(), bitmapColor, (fl_Drawing.getWidth()), (fl_Drawing.getHeight()));
                btnPaintClicked();

                break;


            // The drawing is cleared only on "Yes"; "No" just closes the dialog.
            case R.id.iv_Discard:
                new AlertDialog.Builder(this).setTitle("Warning").setMessage("Progress will be lost.Are you sure?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                drawingView.clearAll();
                            }
                        }).setNegativeButton("No", null).show();
                break;

            case R.id.iv_undo:

                drawingView.undo();
                break;
            // Centers the frame with integer division. For example, ll_Image 1080 wide and
            // fl_Drawing 900 wide gives x = 90. Rotation is reset to 0, undoing any rotation from
            // the multi-touch listener.
            case R.id.iv_Move:
                fl_Drawing.setX((ll_Image.getWidth() - fl_Drawing.getWidth()) / 2);
                fl_Drawing.setY((ll_Image.getHeight() - fl_Drawing.getHeight()) / 2);
                fl_Drawing.setRotation(0);

                break;

            // Move mode. btnMove hands fl_Drawing's touches to a multi-touch listener and disables
            // drawing, undo, discard and recentering until another mode calls enableButtons.
            case R.id.tv_Move:
                resetModeTextColors();
                setTextViewTextColor(tv_Move, R.color.colorPrimary);
                rlmulticolor.setVisibility(View.GONE);
                btnMove();


                break;

            case R.id.iv_Back:
                onBackPressed();
                break;
            // Shows the unedited bitmap and turns drawing touches off. All brush flags are
            // cleared, so the sliders do nothing until another mode is chosen.
            case R.id.tv_Original:
                resetModeTextColors();
                setTextViewTextColor(tv_Original, R.color.colorPrimary);
                enableButtons();
                original = true;
                eraser = false;
                gray = false;
                color = false;
                rlmulticolor.setVisibility(View.GONE);

                iv_ComeImage.setImageBitmap(shaderbelowbitmap);
                drawingView.setTouchable(false);
                break;

            // The snapshot of fl_Drawing is stored in BitmapHelper for FilterActivity to read. The
            // inherited interstitial is shown only when interstitialUtil is non-null, and a null
            // snapshot only shows a toast.
            case R.id.tv_Save:

                Bitmap result = ImageUtility.getInstance().loadBitmapFromView(fl_Drawing);
                if (result != null) {

                BitmapHelper.getInstance().setBitmap(result);



                startActivity(new Intent(this, FilterActivity.class));
                    if (interstitialUtil != null) {
                        interstitialUtil.showInterstitial();
                    }

                } else {
                    Toast.makeText(this, "Some Problem occur, try again!", Toast.LENGTH_SHORT).show();
                }


                break;


        }
    }


    /**
     * Resets the five mode labels to the inactive color. Replace and Multiply are styled
     * separately by removeMulticolorbg.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void resetModeTextColors() {
        setTextViewTextColor(tv_gray, R.color.black_shadow);
        setTextViewTextColor(tv_Eraser, R.color.black_shadow);

        setTextViewTextColor(tv_Move, R.color.black_shadow);
        setTextViewTextColor(tv_recolor, R.color.black_shadow);
        setTextViewTextColor(tv_Original, R.color.black_shadow);
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setTextViewTextColor(TextView textView, int color) {
        textView.setTextColor(getResources().getColor(color));
    }

    void setBgColor(TextView textView, int color) {
        textView.setBackgroundColor(getResources().getColor(color));
    }


    /**
     * Container whose measured size drives initView's fit and iv_Move's centering.
     */
    RelativeLayout ll_Image;
    /**
     * Swatch showing the color of the last finished recolor.
     */
    ImageView viewColor;

    /**
     * Returns to paint mode: it re-enables the edit buttons and drawing touches. It also removes
     * the move listener from fl_Drawing so touches reach the drawing view again.
     */
    void enableButtons() {
        iv_discard.setEnabled(true);
        iv_undo.setEnabled(true);
        drawingView.setTouchable(true);
        iv_Move.setEnabled(true);
        ismove = false;

        PaintModeOn = true;
        fl_Drawing.setOnTouchListener(null);
    }

    /**
     * Each call flips the recolor strip's visibility and builds a new adapter and layout manager
     * for the color list. The list's listener repeats the popup picker's flow.
     */
    private void btnPaintClicked() {


        if (rlmulticolor.getVisibility() == View.VISIBLE) {
            rlmulticolor.setVisibility(View.GONE);


        } else {
            rlmulticolor.setVisibility(View.VISIBLE);

        }
        enableButtons();

        recyclerView.setVisibility(View.VISIBLE);
        adapter = new ColorPickerAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnColorPickerListener(new ColorPickerAdapter.OnColorPickerListener() {
            @Override
            public void onColorPickerClickListener(int color) {
                selectedColor = color;

                // Same flow as the popup picker. A live bitmapColor is recycled, and the bitmap is
                // rebuilt asynchronously, with the drawing view updated on completion.
                if (bitmapColor != null && !bitmapColor.isRecycled()) {
                    bitmapColor.recycle();
                    bitmapColor = null;
                }

                if (multiply) {
                    replace = false;
                    new ColorAsync(color, shaderbelowbitmap).execute();
                } else if (replace) {
                    multiply = false;
                    new ColorAsync(color, shaderbelowbitmap).execute();
                }
            }
        });

    }

    /**
     * Drawing touches are turned off only if paint mode was on. The multi-touch listener on
     * fl_Drawing then moves, zooms and rotates the frame as a whole.
     */
    private void btnMove() {
        if (PaintModeOn) {
            PaintModeOn = false;
            drawingView.setTouchable(false);
        }

        ismove = true;
        iv_Move.setEnabled(false);
        iv_undo.setEnabled(false);
        iv_discard.setEnabled(false);
        fl_Drawing.setOnTouchListener(new MultiTouchListenerText());


    }


    /**
     * Back press asks for confirmation, and only the discard button finishes the activity.
     */
    @Override
    public void onBackPressed() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.discardmsg)
                .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        supportFinishAfterTransition();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });

        builder.create().show();



    }


    /**
     * Styles both Replace and Multiply as inactive before the pressed one is highlighted.
     */
    public void removeMulticolorbg() {
        tv_multiply.setBackgroundColor(Color.WHITE);
        tv_replace.setBackgroundColor(Color.WHITE);
        tv_multiply.setTextColor(getResources().getColor(R.color.greyyyyyy));
        tv_replace.setTextColor(getResources().getColor(R.color.greyyyyyy));
    }


    /**
     * Called by drawingView with "down" or "up" around a touch. On "down" the brush and compare
     * buttons and the recolor strip are hidden. On "up" the buttons come back; the strip stays
     * hidden in eraser or gray mode, and otherwise keeps its current visibility.
     */
    @Override
    public void onButtonClicked(String value) {

        if (value.equalsIgnoreCase("down")) {
            iv_brushdialog.setVisibility(View.GONE);
            iv_oldimage.setVisibility(View.GONE);
            if (eraser||gray) {

                rlmulticolor.setVisibility(View.GONE);
            } else {
                rlmulticolor.setVisibility(View.GONE);
            }


        } else if (value.equalsIgnoreCase("up")) {
            iv_brushdialog.setVisibility(View.VISIBLE);
            iv_oldimage.setVisibility(View.VISIBLE);
            if (eraser||gray) {

                rlmulticolor.setVisibility(View.GONE);

            } else {


                if (rlmulticolor.getVisibility() == View.VISIBLE) {
                    rlmulticolor.setVisibility(View.VISIBLE);

                } else {
                    rlmulticolor.setVisibility(View.GONE);

                }
            }

        }

    }


    /**
     * Takes a region one pixel smaller than src in each dimension, so a 1000x750 source gives
     * 999x749. It then draws that bitmap onto itself with an OVERLAY color filter of the given
     * color.
     */
    private Bitmap setReplaceColor(Bitmap src, int color) {


        Bitmap result = Bitmap.createBitmap(src,
                0, 0, src.getWidth() - 1,
                src.getHeight() - 1
        );

        Paint p = new Paint();
        ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.OVERLAY);
        p.setColorFilter(filter);


        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(result, 0, 0, p);
        return result;

    }

    /**
     * Same crop-and-redraw as setReplaceColor, but with a LightingColorFilter that multiplies the
     * channels by color and adds 1.
     */
    private Bitmap setColor(Bitmap src, int color) {


        Bitmap result = Bitmap.createBitmap(src,
                0, 0, src.getWidth() - 1,
                src.getHeight() - 1
        );

        Paint p = new Paint();
        ColorFilter filter = new LightingColorFilter(color, 1);
        p.setColorFilter(filter);


        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(result, 0, 0, p);
        return result;

    }

    /**
     * Multiplies each pixel by color. For example, a red channel of 200 with a color red of 128
     * gives 200*128/255, about 100, so the result is never brighter. An ARGB_8888 mutable copy is
     * made to draw on, and the intermediate bitmap is recycled.
     */
    public Bitmap setMultiplyColor(Bitmap sentBitmap, int color) {
        Paint p = new Paint();
        ColorFilter filter = new android.graphics.PorterDuffColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
        p.setColorFilter(filter);


        Bitmap bmOverlay = Bitmap.createBitmap(sentBitmap, 0, 0, sentBitmap.getWidth(),
                sentBitmap.getHeight());
        Bitmap result = bmOverlay.copy(Bitmap.Config.ARGB_8888, true);
        if (bmOverlay != null && !bmOverlay.isRecycled()) {
            bmOverlay.recycle();
        }
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(result, 0.0f, 0.0f, p);


        return result;
    }

    /**
     * Draws two gradient bands, each a fifth of the image height, at the top and bottom. Each band
     * fades from color to transparent toward the center and uses OVERLAY blending. For a
     * 750-pixel-tall image the bands are 150 pixels. The copy is then drawn onto itself with an
     * OVERLAY filter.
     */
    public Bitmap vignette(Bitmap source, int color) {
        Bitmap bmWatermark = source.copy(Bitmap.Config.ARGB_8888, true);
        int watermarkWidth = bmWatermark.getWidth() / 5;
        int watermarkHeight = bmWatermark.getHeight() / 5;

        LinearGradient shaderTop = new LinearGradient(
                source.getWidth() / 2, 0,
                source.getWidth() / 2, watermarkHeight,
                color, Color.TRANSPARENT,
                Shader.TileMode.CLAMP);

        LinearGradient shaderBottom = new LinearGradient(
                bmWatermark.getWidth() / 2, bmWatermark.getHeight(),
                bmWatermark.getWidth() / 2, bmWatermark.getHeight() - watermarkHeight,
                color, Color.TRANSPARENT,
                Shader.TileMode.CLAMP);

        Canvas canvas = new Canvas(bmWatermark);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        paint.setShader(shaderTop);
        Rect rectTop = new Rect(0, 0, bmWatermark.getWidth(), watermarkHeight);
        canvas.drawRect(new RectF(rectTop), paint);

        paint.setShader(shaderBottom);
        Rect rectBottom = new Rect(0, bmWatermark.getHeight() - watermarkHeight, bmWatermark.getWidth(), bmWatermark.getHeight());
        canvas.drawRect(new RectF(rectBottom), paint);


        paint.setColorFilter(new android.graphics.PorterDuffColorFilter(color, android.graphics.PorterDuff.Mode.OVERLAY));

        canvas.drawBitmap(bmWatermark, 0.0f, 0.0f, paint);
        return bmWatermark;
    }

    /**
     * All working bitmaps are recycled. The isRecycled checks matter because shaderbelowbitmap and
     * bitmapShader can be the same object after the "newval" path. While a ColorAsync or
     * FilterAsync is still queued or running, shaderbelowbitmap (its source) is left to the garbage
     * collector.
     */
    @Override
    protected void onDestroy() {
        // The bitmap held by BitmapHelper is handed to its recycleBitmap before this activity's
        // own bitmaps are released.
        BitmapHelper.getInstance().recycleBitmap();

        if (bitmapColor != null && !bitmapColor.isRecycled()) {
            bitmapColor.recycle();
            bitmapColor = null;
        }
        if (bitmapGray != null && !bitmapGray.isRecycled()) {
            bitmapGray.recycle();
            bitmapGray = null;
        }
        // After the "newval" path, bitmapShader and shaderbelowbitmap are one object. If a task is
        // still running, this check and the next both skip it.
        if (bitmapShader != null && !bitmapShader.isRecycled() && (tasksRunning == 0 || bitmapShader != shaderbelowbitmap)) {
            bitmapShader.recycle();
            bitmapShader = null;
        }
        if (shaderbelowbitmap != null && !shaderbelowbitmap.isRecycled() && tasksRunning == 0) {
            shaderbelowbitmap.recycle();
            shaderbelowbitmap = null;
        }
        if (resultGallery != null && !resultGallery.isRecycled()) {
            resultGallery.recycle();
            resultGallery = null;
        }
        super.onDestroy();
    }

    /**
     * Builds a tinted version of source off the UI thread. Whether it uses multiply or replace is
     * decided by the flags when doInBackground runs, not when the task is created.
     */
    private class ColorAsync extends AsyncTask<Void, Void, Bitmap> {
        int colorCode;
        Bitmap source;

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // This runs on the background thread. It reads the multiply and replace flags and
            // returns the new bitmap; onPostExecute stores it in bitmapColor on the UI thread.
            Bitmap result = null;
            if (multiply) {
                result = setMultiplyColor(source, colorCode);
            } else if (replace) {
                result = setReplaceColor(source, colorCode);
            }
            return result;
        }

        /**
         * onPreExecute and onPostExecute run on the UI thread, so tasksRunning is only changed
         * there and needs no locking.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tasksRunning++;
        }

        /**
         * The source is captured when the task is created; every caller passes shaderbelowbitmap.
         */
        ColorAsync(int colorCode, Bitmap source) {
            this.colorCode = colorCode;
            this.source = source;
        }

        /**
         * Stores the result as bitmapColor, updates the swatch to this task's color and hands the
         * result to drawingView with the current slider values. Several picks in a row each end
         * here in turn, and the last one to finish wins.
         */
        @Override
        protected void onPostExecute(final Bitmap result) {
            super.onPostExecute(result);
            tasksRunning--;
            bitmapColor = result;
            viewColor.setBackgroundColor(colorCode);
            drawingView.brushEraser(result, (fl_Drawing.getWidth()), (fl_Drawing.getHeight()));
            drawingView.setBrushEraserSize(sbBrushSize.getProgress(), result, (fl_Drawing.getWidth()), (fl_Drawing.getHeight()));
            drawingView.setEraserOpacity(sbOpacity.getProgress(), result, (fl_Drawing.getWidth()), (fl_Drawing.getHeight()));

        }
    }

    /**
     * Applies one ImageFilter to the bitmap given to execute, showing the progress bar while it
     * runs. The result becomes resultGallery.
     */
    private class FilterAsync extends AsyncTask<Bitmap, Void, Bitmap> {

        ImageFilter.Filter filter;
        ContentLoadingProgressBar progressBar;


        FilterAsync(ImageFilter.Filter filter, ContentLoadingProgressBar progressBar) {

            this.filter = filter;
            this.progressBar = progressBar;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tasksRunning++;
            if (progressBar != null) {
                progressBar.show();
            }
        }


        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {

            // A null input returns null, and onPostExecute then leaves resultGallery unchanged.
            if (bitmaps[0] != null) {
                return ImageFilter.applyFilter(bitmaps[0], filter);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            super.onPostExecute(result);
            // The counter is lowered before the early return, so onDestroy's check is correct even
            // when the activity is already gone.
            tasksRunning--;
            // && binds tighter than ||, so this reads as (API 17+ and destroyed) or finishing; in
            // either case the result is not shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed() || isFinishing()) {
                return;
            }

            if (progressBar != null) {
                progressBar.hide();
            }

            if (result != null) {
                resultGallery = result;
                iv_ComeImage.setImageBitmap(resultGallery);
            }
        }


    }





}
