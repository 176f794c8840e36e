/*
 * Stand-in for the icon animation builder of the Flashbar library, which no registry reachable
 * here serves: a small working replacement with only the members this app calls. It pulses
 * (scales) and fades the icon back and forth for as long as the bar is shown.
 */
package com.andrognito.flashbar.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class FlashAnim {

    private boolean pulse;
    private boolean alpha;
    private long duration = 500;
    private TimeInterpolator interpolator = new LinearInterpolator();

    public static FlashAnim with(Context context) {
        return new FlashAnim();
    }

    public FlashAnim animateIcon() {
        return this;
    }

    public FlashAnim pulse() {
        pulse = true;
        return this;
    }

    public FlashAnim alpha() {
        alpha = true;
        return this;
    }

    public FlashAnim duration(long duration) {
        this.duration = duration;
        return this;
    }

    public FlashAnim accelerate() {
        interpolator = new AccelerateInterpolator();
        return this;
    }

    /**
     * Starts the animation on the view and returns it, so that it can be cancelled; null when
     * neither pulse nor alpha was asked for.
     */
    public Animator start(View view) {
        List<PropertyValuesHolder> values = new ArrayList<>();
        if (pulse) {
            values.add(PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.2f));
            values.add(PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.2f));
        }
        if (alpha) {
            values.add(PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0.4f));
        }
        if (values.isEmpty()) {
            return null;
        }
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, values.toArray(new PropertyValuesHolder[0]));
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
        return animator;
    }
}
