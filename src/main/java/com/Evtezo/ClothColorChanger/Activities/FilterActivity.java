/*
 * Shows the picture left in BitmapHelper by the previous screen, lets the user pick one of five
 * filter tiles, and on save writes the shown result as a JPEG before opening ShareActivity with
 * its path. FilterAdapter reports taps back through apply. original never changes, while shown
 * holds whichever version is displayed, and save writes whatever shown holds at the moment of the
 * tap.
 */
package com.Evtezo.ClothColorChanger.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Evtezo.ClothColorChanger.Adapters.FilterAdapter;
import com.Evtezo.ClothColorChanger.Model.FilterModel;
import com.Evtezo.ClothColorChanger.R;
import com.Evtezo.ClothColorChanger.Utilies.BitmapHelper;

import net.alhazmy13.imagefilter.ImageFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Applies a filter to the edited picture, then saves it and opens ShareActivity.
 */
public class FilterActivity extends BaseActivity implements FilterAdapter.FilterItem {
    // The filter of each tile; the first tile is the unfiltered picture.
    private static final ImageFilter.Filter[] FILTERS = {null, ImageFilter.Filter.GRAY, ImageFilter.Filter.OLD,
            ImageFilter.Filter.INVERT, ImageFilter.Filter.PIXELATE};

    ImageView iv_FilterImage;
    Bitmap original, shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        original = BitmapHelper.getInstance().getBitmap();
        // Without a handed-over bitmap there is nothing to filter, so the screen closes here
        // instead of failing later in setImageBitmap or compress.
        if (original == null) {
            finish();
            return;
        }
        shown = original;
        iv_FilterImage = findViewById(R.id.iv_FilterImage);
        iv_FilterImage.setImageBitmap(shown);

        // Tile order must match FILTERS, because tile i is filtered with FILTERS[i]; a new tile
        // needs its filter at the same index.
        List<FilterModel> tiles = new ArrayList<>();
        tiles.add(new FilterModel("Original", R.drawable.filter_original));
        tiles.add(new FilterModel("Gray", R.drawable.filter_gray));
        tiles.add(new FilterModel("Old", R.drawable.filter_old));
        tiles.add(new FilterModel("Invert", R.drawable.filter_invert));
        tiles.add(new FilterModel("Pixelate", R.drawable.filter_pixelate));
        RecyclerView rv_Filters = findViewById(R.id.rv_Filters);
        rv_Filters.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_Filters.setAdapter(new FilterAdapter(tiles, this, this, 0));

        findViewById(R.id.tv_SaveFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    public void apply(int position, int filterType) {
        // Each filter is applied to original and not to shown, so filters never stack, and a
        // filterType of -1 brings back the unfiltered bitmap. For example, choosing Gray and then
        // Invert shows the inverted original, not an inverted gray picture.
        shown = filterType == -1 ? original : ImageFilter.applyFilter(original, FILTERS[position]);
        iv_FilterImage.setImageBitmap(shown);
    }

    private void save() {
        // The file goes in the app's own external Pictures folder and is named by the current time
        // in milliseconds, so each save gets a new name.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ClothColor_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 of 100; try-with-resources closes the stream before ShareActivity is
            // started.
            shown.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Toast.makeText(this, "Some Problem occur, try again!", Toast.LENGTH_SHORT).show();
            return;
        }
        // ShareActivity gets the absolute path in the "urii" extra; after a write error the toast
        // is shown and this step is never reached.
        startActivity(new Intent(this, ShareActivity.class).putExtra("urii", file.getAbsolutePath()));
    }
}
