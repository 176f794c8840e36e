/*
 * Stand-in for the Flashbar library, which no registry reachable here serves: a small working
 * replacement with only the members this app calls. It shows a bar over the bottom of the
 * activity with the given title, message, background colour and tinted icon, pulses the icon,
 * removes the bar after the duration, and a horizontal swipe removes it sooner.
 */
package com.andrognito.flashbar;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andrognito.flashbar.anim.FlashAnim;

public class Flashbar {

    /**
     * The library's Gravity also has TOP; this stub offers only BOTTOM and places every bar there
     * whatever is passed.
     */
    public enum Gravity { BOTTOM }

    private static final int ICON_SIZE_DP = 40;

    private final Builder builder;
    private LinearLayout bar;
    private Animator iconAnimator;

    private Flashbar(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        Activity activity = builder.activity;
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(android.view.Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, padding, padding, padding);
        bar.setBackgroundColor(ContextCompat.getColor(activity, builder.backgroundColorRes));

        if (builder.showIcon) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(builder.iconRes);
            icon.setScaleType(builder.iconScaleType);
            if (builder.iconColorFilterRes != 0) {
                icon.setColorFilter(ContextCompat.getColor(activity, builder.iconColorFilterRes));
            }
            int size = (int) (ICON_SIZE_DP * density * builder.iconScale);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
            iconParams.rightMargin = padding;
            bar.addView(icon, iconParams);
            if (builder.iconAnimation != null) {
                iconAnimator = builder.iconAnimation.start(icon);
            }
        }

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(builder.title);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(0xFFFFFFFF);
        texts.addView(title);
        TextView message = new TextView(activity);
        message.setText(builder.message);
        message.setTextColor(0xFFFFFFFF);
        texts.addView(message);
        bar.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        if (builder.swipeToDismiss) {
            bar.setOnTouchListener(new SwipeToDismiss());
        }

        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, builder.duration);
    }

    /**
     * Removes the bar at once, with no exit animation. In the library dismiss is public and the
     * bar slides in and out.
     */
    private void dismiss() {
        if (iconAnimator != null) {
            iconAnimator.cancel();
        }
        ViewGroup parent = (ViewGroup) bar.getParent();
        if (parent != null) {
            parent.removeView(bar);
        }
    }

    /** Drags the bar sideways with the finger; let go past a third of its width, it goes. */
    private class SwipeToDismiss implements View.OnTouchListener {
        private float downX;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    view.setTranslationX(event.getRawX() - downX);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (Math.abs(event.getRawX() - downX) > view.getWidth() / 3f) {
                        dismiss();
                    } else {
                        view.setTranslationX(0);
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private int backgroundColorRes;
        private boolean showIcon;
        private float iconScale = 1f;
        private ImageView.ScaleType iconScaleType = ImageView.ScaleType.CENTER_CROP;
        private int iconRes;
        private int iconColorFilterRes;
        /**
         * In the library an unset duration means the bar stays until it is dismissed; here an
         * unset duration is 0, and the bar goes on the next pass of the main loop.
         */
        private long duration;
        private FlashAnim iconAnimation;
        private boolean swipeToDismiss;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** The app only asks for the bottom, where every bar goes. */
        public Builder gravity(Gravity gravity) {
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

        public Builder backgroundColorRes(int backgroundColorRes) {
            this.backgroundColorRes = backgroundColorRes;
            return this;
        }

        public Builder showIcon(float scale, ImageView.ScaleType scaleType) {
            this.showIcon = true;
            this.iconScale = scale;
            this.iconScaleType = scaleType;
            return this;
        }

        public Builder icon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder iconColorFilterRes(int iconColorFilterRes) {
            this.iconColorFilterRes = iconColorFilterRes;
            return this;
        }

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder iconAnimation(FlashAnim iconAnimation) {
            this.iconAnimation = iconAnimation;
            return this;
        }

        public Builder enableSwipeToDismiss() {
            this.swipeToDismiss = true;
            return this;
        }

        public Flashbar build() {
            return new Flashbar(this);
        }
    }
}
