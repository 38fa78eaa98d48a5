// Replacement for the Flashbar library (com.andrognito.flashbar, not served here): a bar with a
// title and a message shown at the top of an activity. It hides after its duration, a tap calls
// the tap listener, and a sideways swipe dismisses it when swipe-to-dismiss is on.
package com.andrognito.flashbar;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public final class Flashbar {
    /**
     * Only TOP is defined in this stub; the library's Gravity also has BOTTOM.
     */
    public enum Gravity { TOP }

    public interface OnTapListener {
        void onTap(Flashbar flashbar);
    }

    private final Activity activity;
    private final Builder builder;
    private LinearLayout bar;

    private Flashbar(Builder builder) {
        this.activity = builder.activity;
        this.builder = builder;
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                activity.getResources().getDisplayMetrics());
        bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        if (builder.backgroundColorRes != 0) {
            bar.setBackgroundColor(ContextCompat.getColor(activity, builder.backgroundColorRes));
        }
        TextView title = new TextView(activity);
        title.setText(builder.title);
        if (builder.titleColorRes != 0) {
            title.setTextColor(ContextCompat.getColor(activity, builder.titleColorRes));
        }
        if (builder.titleSizeInSp > 0) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.titleSizeInSp);
        }
        if (builder.titleTypeface != null) {
            title.setTypeface(builder.titleTypeface);
        }
        TextView message = new TextView(activity);
        message.setText(builder.message);
        if (builder.messageColorRes != 0) {
            message.setTextColor(ContextCompat.getColor(activity, builder.messageColorRes));
        }
        bar.addView(title);
        bar.addView(message);
        if (builder.tapListener != null) {
            bar.setOnClickListener(v -> builder.tapListener.onTap(this));
        }
        if (builder.swipeToDismiss) {
            bar.setOnTouchListener(new View.OnTouchListener() {
                private float downX;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        downX = event.getRawX();
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(event.getRawX() - downX) > v.getWidth() / 3f) {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP));
        if (builder.duration > 0) {
            final View shown = bar;
            shown.postDelayed(() -> {
                if (bar == shown) {
                    dismiss();
                }
            }, builder.duration);
        }
    }

    public void dismiss() {
        if (bar != null && bar.getParent() != null) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
        bar = null;
    }

    public boolean isShowing() {
        return bar != null && bar.getParent() != null;
    }

    public static final class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private long duration;
        private int backgroundColorRes;
        private int messageColorRes;
        private int titleColorRes;
        private float titleSizeInSp;
        private Typeface titleTypeface;
        private OnTapListener tapListener;
        private boolean swipeToDismiss;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        // TOP is the only place a bar is shown.
        public Builder gravity(Gravity gravity) {
            return this;
        }

        public Builder duration(long millis) {
            duration = millis;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder backgroundColorRes(int colorRes) {
            backgroundColorRes = colorRes;
            return this;
        }

        public Builder messageColorRes(int colorRes) {
            messageColorRes = colorRes;
            return this;
        }

        public Builder titleColorRes(int colorRes) {
            titleColorRes = colorRes;
            return this;
        }

        public Builder titleSizeInSp(float size) {
            titleSizeInSp = size;
            return this;
        }

        public Builder titleTypeface(Typeface typeface) {
            titleTypeface = typeface;
            return this;
        }

        public Builder listenBarTaps(OnTapListener listener) {
            tapListener = listener;
            return this;
        }

        // The bar has no icon (none is asked for), so there is nothing for this filter to tint.
        public Builder iconColorFilterRes(int colorRes) {
            return this;
        }

        public Builder enableSwipeToDismiss() {
            swipeToDismiss = true;
            return this;
        }

        public Flashbar build() {
            return new Flashbar(this);
        }
    }
}
