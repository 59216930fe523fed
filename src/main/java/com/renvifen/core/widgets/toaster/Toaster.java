/*
 * Plays queued toasts one at a time inside a container view group, moving on after five seconds or
 * when a toast is dismissed. show() waits for the container's next global layout and then calls
 * next(), which polls the queue and takes one of four paths: animate the first toast in, swap the
 * current toast for the next, animate the last toast out and report dismissal, or report dismissal
 * at once. Each displayed toast starts a Timer whose task posts through a Handler, so the
 * auto-dismiss calls currentToast.dismiss on the handler's thread and comes back through
 * onToastDismissed to next().
 */
package com.renvifen.core.widgets.toaster;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.renvifen.core.util.Utils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class Toaster implements Toast.OnDismissListener {

    public static interface ToasterView {
        void show();
        void dismiss();
    }

    public interface Listener {
        void onShown(Toaster toaster);

        void onToastSwapped(Toaster toaster, Toast oldToast, Toast newToast);

        void onDismissed(Toaster toaster);
    }

    /**
     * Auto-dismiss delay of 5000 ms, counted from the start of each entry animation.
     */
    private static final long TOAST_LENGTH = TimeUnit.SECONDS.toMillis(5);

    private final ViewGroup braveToaster;
    private final Listener controller;
    /**
     * poll returns null once this is empty, and next() treats that as the end of the queue.
     */
    private final Queue<Toast> toasts;
    /**
     * Set when a toast's entry animation starts and cleared after the last exit animation.
     */
    private Toast currentToast;
    private Listener listener;

    /**
     * Created with no Looper argument, so it posts to the thread that constructed the Toaster; the
     * Timer thread uses it to get back to that thread.
     */
    private final Handler handler;
    private Timer timer;

    public Toaster(ViewGroup braveToaster, Listener controller) {
        this.controller = controller;
        this.braveToaster = braveToaster;
        this.toasts = new LinkedList<Toast>();
        this.handler = new Handler();
    }

    public Toaster withListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Every toast gets this Toaster as its listener before joining the queue; toasts added while
     * showing are picked up by a later next().
     */
    public Toaster enqueue(Toast... toasts) {
        for (Toast toast : toasts) {
            toast.setOnDismissListener(this);
        }

        Collections.addAll(this.toasts, toasts);
        return this;
    }

    public Toaster enqueue(List<? extends Toast> toasts) {
        for (Toast toast : toasts) {
            toast.setOnDismissListener(this);
        }

        this.toasts.addAll(toasts);
        return this;
    }

    /**
     * Cancelling first stops the pending task, which dismisses whatever currentToast is when it
     * fires, from cutting the following toast short.
     */
    @Override
    public void onToastDismissed() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        next();
    }

    /**
     * Ends the whole run: any toasts still queued are skipped, and dismissal is reported with no
     * exit animation.
     */
    @Override
    public void onNavigatedAway() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        dismiss();
    }

    public void show() {
        // Waiting for a layout pass means the container has a width, which the toasts' slide
        // animators read.
        braveToaster.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so later layouts do not advance the queue again.
                Utils.removeOnGlobalLayoutListener(braveToaster.getViewTreeObserver(), this);
                next();

                if (listener != null) {
                    listener.onShown(Toaster.this);
                }
            }
        });

        // Runs right away, before the layout callback fires; the ToasterCentral controllers attach
        // the container to a parent here.
        controller.onShown(this);
    }

    private void next() {
        final Toast current = currentToast;
        final Toast next = toasts.poll();

        // Example with two queued toasts: the first call takes this branch, the next dismissal
        // swaps, and the one after finds the queue empty and calls last(). An empty queue at
        // show() reports dismissal straight away.
        if (current == null && next != null) {
            first(next);
        } else if (current != null && next != null) {
            next(current, next);
        } else if (current != null && next == null) {
            last(current);
        } else {
            dismiss();
        }
    }

    /**
     * Replaces the field with a fresh Timer; the previous one has already been cancelled in
     * onToastDismissed before next() runs again.
     */
    private void setTimer() {
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentToast != null) {
                            currentToast.dismiss();
                        }
                    }
                });
            }
        };

        timer.schedule(task, TOAST_LENGTH);
    }

    /**
     * currentToast still points at the old toast during its exit and switches to next only when
     * next's entry starts, so the swap callbacks and the new timer begin together.
     */
    private void next(final Toast current, final Toast next) {
        Animator out = current.getOutAnimator(this);
        out.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view swap waits for the exit to end, so only one toast view sits in the
                // container at a time.
                braveToaster.removeView(current.getView());
                braveToaster.addView(next.getView());

                Animator in = next.getInAnimator(Toaster.this);
                in.addListener(new EmptyAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        currentToast = next;
                        currentToast.onDisplayed();
                        controller.onToastSwapped(Toaster.this, current, next);

                        if (listener != null) {
                            listener.onToastSwapped(Toaster.this, current, next);
                        }

                        setTimer();
                    }
                });

                in.start();
            }
        });

        out.start();
    }

    private void first(final Toast next) {
        if (this.braveToaster instanceof ToasterView) {
            ((ToasterView) braveToaster).show();
        }
        braveToaster.addView(next.getView());
        Animator in = next.getInAnimator(this);

        in.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                currentToast = next;
                currentToast.onDisplayed();
                setTimer();
            }
        });

        in.start();
    }

    private void last(final Toast current) {
        if (this.braveToaster instanceof ToasterView) {
            ((ToasterView) braveToaster).dismiss();
        }
        Animator out = current.getOutAnimator(this);
        out.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                braveToaster.removeView(current.getView());
                // Clearing it sends a later next() down the first() path.
                currentToast = null;

                dismiss();
            }
        });

        out.start();
    }

    /**
     * Also reached directly from onNavigatedAway and from next() when there is nothing to show,
     * with no exit animation.
     */
    private void dismiss() {
        this.controller.onDismissed(this);

        if (listener != null) {
            listener.onDismissed(this);
        }
    }
    public View getViewGroup() {
        return this.braveToaster;
    }
}
