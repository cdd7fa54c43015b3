/*
 * Runs looping shake, spin and swing animations and a two-step scale-in on views, keeping at most
 * one tracked animator per view. Each start goes through trackAnimator, which first calls
 * cancelAnimations to stop and reset whatever ran before, records the new animator, and adds a
 * detach listener so that leaving the window also cancels it. Both maps hold views weakly, so
 * collected views drop out without explicit cleanup.
 */
package com.zenvero.advista.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class AnimatorUtil {
    /**
     * Each view maps to the animator most recently passed to trackAnimator, and an entry
     * disappears once its view is collected.
     */
    public static final WeakHashMap<View, Animator> animatorsByView = new WeakHashMap<>();
    public static final WeakHashMap<View, View.OnAttachStateChangeListener> listenersByView = new WeakHashMap<>();

    /**
     * The map entry is removed before the old animator is cancelled, so that animator's cancel and
     * end callbacks find no match and leave the map alone. Each step is wrapped separately so a
     * throw in one does not skip the others.
     */
    public static void cancelAnimations(View view) {
        if (view == null) return;

        Animator prev = animatorsByView.remove(view);
        if (prev != null) {
            try {
                prev.cancel();
            } catch (Throwable ignored) {
            }
        }
        try {
            ViewPropertyAnimator vpa = view.animate();
            vpa.cancel();
        } catch (Throwable ignored) {
        }
        try {
            view.clearAnimation();
        } catch (Throwable ignored) {
        }
        // A view stopped mid-shake, mid-spin or mid-scale returns to its resting pose instead of
        // freezing at its last frame.
        try {
            view.setTranslationX(0f);
            view.setTranslationY(0f);
            view.setRotation(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        } catch (Throwable ignored) {
        }
        // remove attach listener if any
        View.OnAttachStateChangeListener l = listenersByView.remove(view);
        if (l != null) {
            try {
                view.removeOnAttachStateChangeListener(l);
            } catch (Throwable ignored) {
            }
        }
    }

    // start shake animation
    public static void startShake(View view) {
        if (view == null) return;
        // Only a weak reference goes into the posted task, so a pending post does not keep the
        // view alive. The task checks the reference again and skips views that are no longer
        // attached.
        final WeakReference<View> ref = new WeakReference<>(view);

        view.post(() -> {
            View v = ref.get();
            if (v == null) return;
            if (!v.isAttachedToWindow()) return;

            // set pivot based on the view's current size
            v.setPivotX(v.getWidth() / 4f * 3f);
            v.setPivotY(v.getHeight() / 2f);

            final int shakePixels = Math.max(1, v.getWidth() / 20);
            final int floatPixels = Math.max(1, v.getHeight() / 10);

            ObjectAnimator animShakeX =
                    ObjectAnimator.ofFloat(v, "translationX", 0f, shakePixels, -shakePixels, 0f);
            ObjectAnimator animFloatY =
                    ObjectAnimator.ofFloat(v, "translationY", 0f, -floatPixels, floatPixels, 0f);
            ObjectAnimator animRotation =
                    ObjectAnimator.ofFloat(v, "rotation", 0f, 20f, -20f, 0f);

            animShakeX.setRepeatCount(ObjectAnimator.INFINITE);
            animShakeX.setRepeatMode(ObjectAnimator.RESTART);
            animFloatY.setRepeatCount(ObjectAnimator.INFINITE);
            animFloatY.setRepeatMode(ObjectAnimator.RESTART);
            animRotation.setRepeatCount(ObjectAnimator.INFINITE);
            animRotation.setRepeatMode(ObjectAnimator.RESTART);

            AnimatorSet animSet = new AnimatorSet();
            // AnimatorSet.setDuration applies to every child, so the three loops each run one 1000
            // ms cycle and stay in step. Because they repeat infinitely, they end only when
            // cancelled.
            animSet.setDuration(1000);
            animSet.setInterpolator(new LinearInterpolator());
            animSet.playTogether(animShakeX, animFloatY, animRotation);

            trackAnimator(v, animSet);
            animSet.start();
        });
    }

    // start spin animation
    public static void startSpin(View view) {
        if (view == null) return;
        final WeakReference<View> ref = new WeakReference<>(view);
        view.post(() -> {
            View v = ref.get();
            if (v == null || !v.isAttachedToWindow()) return;

            // One full turn every 500 ms, repeating until cancelled.
            ObjectAnimator spinAnim = ObjectAnimator.ofFloat(v, "rotation", 0f, 360f);
            spinAnim.setDuration(500);
            spinAnim.setInterpolator(new LinearInterpolator());
            spinAnim.setRepeatCount(ObjectAnimator.INFINITE);
            spinAnim.setRepeatMode(ObjectAnimator.RESTART);

            trackAnimator(v, spinAnim);
            spinAnim.start();
        });
    }

    // start swing animation
    public static void startSwing(View view) {
        if (view == null) return;
        final WeakReference<View> ref = new WeakReference<>(view);
        view.post(() -> {
            View v = ref.get();
            if (v == null || !v.isAttachedToWindow()) return;

            v.setPivotX(v.getWidth() / 2f);
            v.setPivotY(v.getHeight() / 2f);

            ObjectAnimator swingAnim =
                    ObjectAnimator.ofFloat(v, "rotation", 0f, -10f, 10f, 0f);
            swingAnim.setDuration(400);
            swingAnim.setInterpolator(new LinearInterpolator());
            swingAnim.setRepeatCount(ObjectAnimator.INFINITE);
            swingAnim.setRepeatMode(ObjectAnimator.RESTART);

            trackAnimator(v, swingAnim);
            swingAnim.start();
        });
    }

    /**
     * Order matters: cancelAnimations runs before put, so the old animator is stopped and unmapped
     * before the new one is stored. Because cancelAnimations also drops the stored detach
     * listener, the check below always finds none, and a fresh listener is attached on each call.
     */
    public static void trackAnimator(View view, Animator animator) {
        if (view == null) return;

        cancelAnimations(view);

        animatorsByView.put(view, animator);

        if (listenersByView.get(view) == null) {
            View.OnAttachStateChangeListener l = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    AnimatorUtil.cancelAnimations(v);
                }
            };
            listenersByView.put(view, l);
            view.addOnAttachStateChangeListener(l);
        }

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // remove mapping only if this animator is the one currently stored
                Animator stored = animatorsByView.get(view);
                if (stored == animation) {
                    animatorsByView.remove(view);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Animator stored = animatorsByView.get(view);
                if (stored == animation) {
                    animatorsByView.remove(view);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Scales prev from 0 to 1 over 500 ms, then scales current from 0 to 1 over 1000 ms. Both
     * views are tracked before prevAnim starts, so any earlier animations on them are cancelled
     * first.
     */
    public static void animateScalePair(ImageView prev, ImageView current) {
        if (prev == null || current == null)
            return;

        ObjectAnimator prevSX = ObjectAnimator.ofFloat(prev, "scaleX", 0f, 1f);
        ObjectAnimator prevSY = ObjectAnimator.ofFloat(prev, "scaleY", 0f, 1f);
        ObjectAnimator curSX = ObjectAnimator.ofFloat(current, "scaleX", 0f, 1f);
        ObjectAnimator curSY = ObjectAnimator.ofFloat(current, "scaleY", 0f, 1f);

        AnimatorSet curAnim = new AnimatorSet();
        curAnim.setDuration(1000);
        curAnim.setInterpolator(new LinearInterpolator());
        curAnim.playTogether(curSX, curSY);

        AnimatorSet prevAnim = new AnimatorSet();
        prevAnim.setDuration(500);
        prevAnim.setInterpolator(new LinearInterpolator());
        prevAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // start the "current" animator only if this animator is still the tracked one
                Animator stored = animatorsByView.get(prev);
                if (stored == prevAnim) {
                    curAnim.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        prevAnim.playTogether(prevSX, prevSY);

        trackAnimator(prev, prevAnim);
        trackAnimator(current, curAnim);

        prevAnim.start();
    }

}
