// Stand-in for the GuideView (showcaseviewlib) library, written for this project.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/**
 * A full-size overlay added to the activity's decor view: a dim background and a
 * white bubble with a title and a text, placed below the target view (or above it if no room).
 */
public class GuideView extends FrameLayout {

    private final View target;
    private final Gravity gravity;
    private final DismissType dismissType;
    private final GuideListener listener;
    private final LinearLayout bubble;
    private boolean dismissed;

    private GuideView(Builder b) {
        super(b.context);
        target = b.target;
        gravity = b.gravity == null ? Gravity.auto : b.gravity;
        dismissType = b.dismissType == null ? DismissType.anywhere : b.dismissType;
        listener = b.listener;
        setClickable(true);
        // The whole overlay, target included, is dimmed by this one colour in this stub, whereas
        // the library's GuideView leaves the target uncovered and draws an indicator line from it
        // to the message.
        setBackgroundColor(0x99000000);

        bubble = new LinearLayout(b.context);
        bubble.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(12);
        bubble.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        bubble.setBackground(bg);
        bubble.addView(text(b.title, b.titleSize, b.titleFace, Typeface.BOLD));
        bubble.addView(text(b.content, b.contentSize, b.contentFace, Typeface.NORMAL));
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView text(String s, int sp, Typeface face, int style) {
        TextView tv = new TextView(getContext());
        tv.setText(s == null ? "" : s);
        tv.setTextColor(0xFF212121);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTypeface(face, style);
        tv.setMaxWidth(dp(280));
        return tv;
    }

    private int dp(float v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    /** Adds this overlay, full size, to the activity window's decor view. */
    public void show() {
        Activity activity = findActivity(getContext());
        if (activity == null) {
            throw new IllegalStateException("GuideView needs an Activity context");
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static Activity findActivity(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int w = r - l, h = b - t;
        int bw = bubble.getMeasuredWidth(), bh = bubble.getMeasuredHeight();
        int x, y;
        if (target != null) {
            int[] tl = new int[2], ol = new int[2];
            target.getLocationInWindow(tl);
            getLocationInWindow(ol);
            int left = tl[0] - ol[0], top = tl[1] - ol[1], bottom = top + target.getHeight();
            int gap = dp(8);
            x = gravity == Gravity.center ? left + (target.getWidth() - bw) / 2 : left;
            y = bottom + gap + bh <= h ? bottom + gap : top - gap - bh;
        } else {
            x = (w - bw) / 2;
            y = (h - bh) / 2;
        }
        x = Math.max(0, Math.min(x, w - bw));
        y = Math.max(0, Math.min(y, h - bh));
        bubble.layout(x, y, x + bw, y + bh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            boolean inBubble = event.getX() >= bubble.getLeft() && event.getX() < bubble.getRight()
                    && event.getY() >= bubble.getTop() && event.getY() < bubble.getBottom();
            if (dismissType == DismissType.anywhere || !inBubble) {
                dismiss();
            }
        }
        return true;
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onDismiss(target);
        }
    }

    public static class Builder {
        private final Context context;
        private String title, content;
        private Gravity gravity;
        private View target;
        private DismissType dismissType;
        private int contentSize = 14, titleSize = 16;
        private Typeface titleFace, contentFace;
        private GuideListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) { this.title = title; return this; }
        public Builder setContentText(String content) { this.content = content; return this; }
        public Builder setGravity(Gravity gravity) { this.gravity = gravity; return this; }
        public Builder setTargetView(View view) { this.target = view; return this; }
        public Builder setDismissType(DismissType type) { this.dismissType = type; return this; }
        public Builder setContentTextSize(int sp) { this.contentSize = sp; return this; }
        public Builder setTitleTextSize(int sp) { this.titleSize = sp; return this; }
        public Builder setTitleTypeFace(Typeface face) { this.titleFace = face; return this; }
        public Builder setContentTypeFace(Typeface face) { this.contentFace = face; return this; }
        public Builder setGuideListener(GuideListener listener) { this.listener = listener; return this; }

        public GuideView build() {
            return new GuideView(this);
        }
    }
}
