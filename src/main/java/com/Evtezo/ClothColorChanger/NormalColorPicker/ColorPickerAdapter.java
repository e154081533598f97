/*
 * RecyclerView adapter over the colours in the palette_colors array resource. The constructor
 * reads them once into an int array, onBindViewHolder fills each swatch view with its colour, and
 * a tap forwards that colour to the listener set through setOnColorPickerListener. Taps made while
 * no listener is set are ignored.
 */
package com.Evtezo.ClothColorChanger.NormalColorPicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.Evtezo.ClothColorChanger.R;

/**
 * A row of colour swatches; a tap reports the swatch's colour.
 */
public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ViewHolder> {

    private final int[] colors;
    private OnColorPickerListener onColorPickerListener;

    public ColorPickerAdapter(Context context) {
        // Entries that are not colours fall back to 0, which is transparent. The TypedArray is
        // recycled once its values are copied, as the platform requires for obtained typed arrays.
        TypedArray palette = context.getResources().obtainTypedArray(R.array.palette_colors);
        colors = new int[palette.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = palette.getColor(i, 0);
        }
        palette.recycle();
    }

    public void setOnColorPickerListener(OnColorPickerListener onColorPickerListener) {
        this.onColorPickerListener = onColorPickerListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_swatch, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int color = colors[position];
        holder.itemView.setBackgroundColor(color);
        // The listener is read when the tap happens, not when the view is bound, so a listener set
        // after binding still receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onColorPickerListener != null) {
                    onColorPickerListener.onColorPickerClickListener(color);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    /**
     * Holds only the swatch view; onBindViewHolder sets the colour on itemView directly.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View view) {
            super(view);
        }
    }

    public interface OnColorPickerListener {
        void onColorPickerClickListener(int color);
    }
}
