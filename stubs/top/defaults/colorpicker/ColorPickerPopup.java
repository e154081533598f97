// Stand-in for the ColorPicker (top.defaults.colorpicker) library, written for this project.
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * A popup with seek bars for hue, brightness and alpha (saturation is kept from the initial
 * colour), an optional colour swatch, an optional #AARRGGBB value, and cancel / ok buttons.
 */
public class ColorPickerPopup {

    private final Builder b;
    private final float[] hsv = new float[3];
    private int alpha;
    private View swatch;
    private TextView value;

    private ColorPickerPopup(Builder builder) {
        b = builder;
    }

    public void show(View parent, ColorPickerObserver observer) {
        Context ctx = b.context;
        Color.colorToHSV(b.initialColor, hsv);
        alpha = Color.alpha(b.initialColor);
        int pad = dp(ctx, 16);

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        // Hue is set with a plain seek bar from 0 to 359 in this stub, whereas the library's popup
        // picks hue and saturation together on a circular colour wheel.
        root.addView(seekBar(ctx, 359, Math.min(359, Math.round(hsv[0])), p -> hsv[0] = p));
        if (b.brightness) {
            root.addView(seekBar(ctx, 100, Math.round(hsv[2] * 100), p -> hsv[2] = p / 100f));
        }
        if (b.alpha) {
            root.addView(seekBar(ctx, 255, alpha, p -> alpha = p));
        }
        if (b.indicator) {
            swatch = new View(ctx);
            root.addView(swatch, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dp(ctx, 48)));
        }
        if (b.showValue) {
            value = new TextView(ctx);
            value.setTextColor(0xFF212121);
            value.setGravity(Gravity.CENTER);
            root.addView(value);
        }

        PopupWindow popup = new PopupWindow(root, dp(ctx, 300), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);

        LinearLayout buttons = new LinearLayout(ctx);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(ctx);
        cancel.setText(b.cancelTitle);
        cancel.setOnClickListener(v -> popup.dismiss());
        Button ok = new Button(ctx);
        ok.setText(b.okTitle);
        ok.setOnClickListener(v -> {
            popup.dismiss();
            if (observer != null) {
                observer.onColorPicked(currentColor());
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);

        refresh();
        popup.showAtLocation(parent.getRootView(), Gravity.CENTER, 0, 0);
    }

    private interface ProgressSink {
        void set(int progress);
    }

    private SeekBar seekBar(Context ctx, int max, int progress, ProgressSink sink) {
        SeekBar bar = new SeekBar(ctx);
        bar.setMax(max);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                sink.set(p);
                refresh();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return bar;
    }

    private int currentColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    private void refresh() {
        int color = currentColor();
        if (swatch != null) {
            swatch.setBackgroundColor(color);
        }
        if (value != null) {
            value.setText(String.format(Locale.ROOT, "#%08X", color));
        }
    }

    private static int dp(Context ctx, float v) {
        return Math.round(v * ctx.getResources().getDisplayMetrics().density);
    }

    public abstract static class ColorPickerObserver {
        public abstract void onColorPicked(int color);
    }

    public static class Builder {
        private final Context context;
        private int initialColor = Color.MAGENTA;
        private boolean brightness = true, alpha, indicator = true, showValue = true;
        private String okTitle = "OK", cancelTitle = "Cancel";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder initialColor(int color) { initialColor = color; return this; }
        public Builder enableBrightness(boolean enable) { brightness = enable; return this; }
        public Builder enableAlpha(boolean enable) { alpha = enable; return this; }
        public Builder okTitle(String title) { okTitle = title; return this; }
        public Builder cancelTitle(String title) { cancelTitle = title; return this; }
        public Builder showIndicator(boolean show) { indicator = show; return this; }
        public Builder showValue(boolean show) { showValue = show; return this; }

        public ColorPickerPopup build() {
            return new ColorPickerPopup(this);
        }
    }
}
