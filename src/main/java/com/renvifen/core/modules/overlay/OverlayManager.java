/*
 * Draws an overlay layer above an Activity's content: a full-screen RelativeLayout that can hold a
 * dark shade, bouncing arrows pointing at views, a login button and dialogs, and that can swallow
 * user input except over chosen views. Callers get the manager with getOrCreateOverlay and chain
 * configuration calls such as shade, pointerTo, dialog, loginButton, enable, backKey and
 * consumeAllUiEvents. The layout's global layout listener then calls paint, which builds the views
 * once for each time doPaint is armed. Managers live in a static WeakHashMap keyed by Activity,
 * and the activity must forward onPause, onResume and onBackPressed to the static methods of the
 * same names.
 */
package com.renvifen.core.modules.overlay;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.overlay.overlays.Dialog;
import com.renvifen.core.modules.overlay.overlays.PointerTo;
import com.renvifen.jarcore.GameContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OverlayManager {
    private static final String TAG = OverlayManager.class.getSimpleName();
    /**
     * Weak keys let a destroyed Activity and its manager be collected; lookups depend on the exact
     * Activity instance.
     */
    private static WeakHashMap<Activity, OverlayManager> activityOverlayMap = new WeakHashMap<>();
    /**
     * Shared by all managers: each generated view takes the next id from getViewNumber, starting
     * at 7000.
     */
    private static int viewNumber = 7000;
    /**
     * Display density, refreshed by doCalculate on every paint and used by dpToPixels; it is 0
     * until the first paint.
     */
    float scale;
    boolean debug = false;
    boolean consumeAllUiEvents = false;
    boolean showLoginButton = false;
    boolean shade = false;
    /**
     * Only counts while backKeyHasReturnValue is true; otherwise onBackPressed returns false.
     */
    boolean backKeyReturnValue;
    boolean backKeyHasReturnValue = false;
    /**
     * Status bar height in pixels: it is subtracted from window coordinates when placing arrows,
     * and added to touch Y and to the login button's top margin.
     */
    int topOffset;
    /**
     * True means the next layout pass rebuilds the overlay. paint clears it, so later passes do
     * nothing until reset or onResume arm it again.
     */
    boolean doPaint = true;
    /**
     * Pending configuration that paint turns into views; enableViews keeps view ids rather than
     * views.
     */
    private List<Dialog> dialogs = new ArrayList<>();
    private List<Integer> enableViews = new ArrayList<>();
    private List<PointerTo> pointers = new ArrayList<>();
    /**
     * Held weakly, so every use goes through getUiElements or checks get() for null.
     */
    private WeakReference<UiElements> uiElementsWeakReference = null;

    /**
     * Returns the existing manager for this activity, or creates one, registers it, and adds its
     * full-screen layout with addContentView so that it sits above the existing content.
     */
    @NotNull
    public static OverlayManager getOrCreateOverlay(final Activity activity) {
        OverlayManager overlayManager = getOverlay(activity);
        if (overlayManager == null) {
            overlayManager = new OverlayManager();
            activityOverlayMap.put(activity, overlayManager);
            // A new manager has no UiElements yet, so this branch always runs for one.
            UiElements uiElements = overlayManager.getUiElements();
            if (uiElements == null) {
                uiElements = overlayManager.new UiElements();
                overlayManager.uiElementsWeakReference = new WeakReference<>(uiElements);
                uiElements.activity = activity;

                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                uiElements.flowLayout = new RelativeLayout(activity);
                // Takes an id from the shared counter so it does not clash with other generated
                // views.
                uiElements.flowLayout.setId(getViewNumber());

                // let the layout consume UI events
                uiElements.flowLayout.setOnTouchListener(uiElements.allConsumingTouchListener);
                // The listeners check consumeAllUiEvents whenever an event arrives, so they are
                // attached once here and switched on and off through that flag.
                uiElements.flowLayout.setOnClickListener(uiElements.allConsumingClickListener);
                uiElements.flowLayout.setOnKeyListener(uiElements.allConsumingKeyListener);
                uiElements.flowLayout.setOnLongClickListener(uiElements.allConsumingLongClickListener);
                uiElements.flowLayout.setVisibility(View.VISIBLE);

                // Every layout pass calls paint, which does work only while doPaint is true, so an
                // armed configuration is drawn on the next pass.
                uiElements.flowLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Weak so that this listener, which lives as long as the layout, does not keep
                    // the activity reachable; the manager is looked up again on each pass instead
                    // of being captured.
                    WeakReference<Activity> activityWeakReference = new WeakReference<Activity>(activity);

                    @Override
                    public void onGlobalLayout() {
                        Activity act = activityWeakReference.get();
                        if (act != null) {
                            OverlayManager overlayManager = getOverlay(act);
                            if (overlayManager != null) {
                                overlayManager.paint(act);
                            }
                        }
                    }
                });

                activity.addContentView(uiElements.flowLayout, rlp);
                // Clears the state and hides the layout with GONE until the first paint makes it
                // visible.
                overlayManager.reset();
            }
        }
        return overlayManager;
    }

    /**
     * Retrieve the overlay associated with the activity
     */
    @Nullable
    public static OverlayManager getOverlay(Activity activity) {
        // Stays null when no manager was created for this activity.
        OverlayManager overlayManager = null;
        if (activityOverlayMap.containsKey(activity)) {
            overlayManager = activityOverlayMap.get(activity);
        }

        return overlayManager;
    }

    /**
     * Apply all the settings to the view
     */
    private void paint(Activity activity) {
        if (doPaint) {
            UiElements uiElements = uiElementsWeakReference.get();
            if (uiElements != null) {
                uiElements.flowLayout.setVisibility(View.VISIBLE);
            }

            // The order matters. doCalculate sets topOffset and scale before arrows and the login
            // button use them, and each later child draws above the earlier ones, so the shade
            // lies beneath the arrows, the button and the dialogs.
            doCalculate();
            doShade();
            doPointerTo();
            doLoginButton();
            doDialog();
        }

        // Cleared even when nothing was drawn. Configuration calls do not set it again, so changes
        // made after a paint show only after reset or onResume.
        doPaint = false;
    }

    /**
     * Called when the back key is pressed in the activity.
     * Runs the back key callback, if any, and returns the value set with backKey.
     */
    public static boolean onBackPressed(Activity activity) {
        boolean hasReturnValue = false;
        boolean returnValue = false;

        if (activityOverlayMap.containsKey(activity)) {
            OverlayManager overlayManager = activityOverlayMap.get(activity);
            UiElements uiElements = overlayManager.uiElementsWeakReference.get();
            if (uiElements != null) {
                // The flag and the value are read, and the callback runs, while holding the
                // manager's lock, so they stay consistent with concurrent backKey or reset calls.
                synchronized (overlayManager) {
                    hasReturnValue = overlayManager.backKeyHasReturnValue;
                    returnValue = overlayManager.backKeyReturnValue;
                    if (uiElements.backKeyRunnable != null) {
                        // run this in the current thread
                        uiElements.backKeyRunnable.run();
                    }
                }

                // When backKey was never set, or the UI elements are gone, the caller receives
                // false.
                if (hasReturnValue) {
                    return returnValue;
                }
            }

        }

        return false;
    }

    @Nullable
    private UiElements getUiElements() {
        UiElements uiElements = null;
        if (uiElementsWeakReference != null) {
            uiElements = uiElementsWeakReference.get();
        }

        return uiElements;
    }

    /**
     * Get the height of the status bar
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = Application.getContext()
                .getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = Application.getContext()
                    .getResources()
                    .getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Runs on every paint, so a changed status bar height or density is picked up on the next
     * paint.
     */
    private void doCalculate() {
        synchronized (this) {
            topOffset = getStatusBarHeight();
            UiElements uiElements = getUiElements();
            if (uiElements != null) {
                scale = uiElements.activity.getResources().getDisplayMetrics().density;
            }
        }
    }

    /**
     * reset the overlay
     */
    public OverlayManager reset() {
        synchronized (this) {
            // Returns to an empty configuration with doPaint armed, so whatever is configured
            // afterwards is drawn on the next pass. backKeyReturnValue keeps its value but is
            // ignored once backKeyHasReturnValue is false.
            debug = false;
            doPaint = true;
            showLoginButton = false;
            backKeyHasReturnValue = false;
            shade = false;
            dialogs.clear();
            enableViews.clear();
            pointers.clear();
            resetUi();
            return this;
        }
    }

    /**
     * Undoes the drawn overlay without touching the configuration lists: it stops animations,
     * turns input consumption off, removes every child, drops the back key callback and hides the
     * layout.
     */
    private void resetUi() {
        UiElements uiElements = getUiElements();
        if (uiElements != null) {
            clearAnimation(uiElements.flowLayout);
            stopConsumingAllUiEvents();
            uiElements.flowLayout.removeAllViews();
            uiElements.backKeyRunnable = null;
            uiElements.flowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the activity is paused
     */
    public static void onPause(Activity activity) {

        // While paused, the drawn views are torn down, but input blocking and the back key
        // callback are saved before resetUi clears them and restored afterwards. The lists and
        // flags remain, so after onResume a later layout pass redraws the same overlay.
        if (activityOverlayMap.containsKey(activity)) {
            OverlayManager overlayManager = activityOverlayMap.get(activity);
            synchronized (overlayManager) {
                boolean consume = overlayManager.consumeAllUiEvents;
                UiElements uiElements = overlayManager.getUiElements();
                Runnable backKeyRunnable = uiElements != null ? uiElements.backKeyRunnable : null;
                overlayManager.resetUi();
                if (consume) {
                    overlayManager.consumeAllUiEvents();
                }
                if (uiElements != null) {
                    uiElements.backKeyRunnable = backKeyRunnable;
                }
            }
        }
    }

    /**
     * Called when the activity is resumed
     */
    public static void onResume(Activity activity) {

        if (activityOverlayMap.containsKey(activity)) {
            OverlayManager overlayManager = activityOverlayMap.get(activity);
            synchronized (overlayManager) {
                // Only arms painting again; the drawing happens in the layout listener.
                overlayManager.doPaint = true;
            }
        }
    }

    /**
     * Depth first: cancels the animation on the group and on every descendant, recursing into
     * child groups.
     */
    private void clearAnimation(ViewGroup viewGroup) {
        if (viewGroup != null) {
            viewGroup.clearAnimation();
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View kid = viewGroup.getChildAt(i);
                if (ViewGroup.class.isAssignableFrom(kid.getClass())) {
                    clearAnimation((ViewGroup) kid);
                } else {
                    kid.clearAnimation();
                }
            }
        }
    }

    /**
     * Set the debug color. This is only good in the development stage and should not be used
     * in the actual application
     */
    public OverlayManager debug(boolean debug) {
        synchronized (this) {
            this.debug = debug;
            return this;
        }
    }

    /**
     * Set the callback for the Android back key and the value returned from onBackPressed
     */
    public OverlayManager backKey(boolean backKeyReturnValue, Runnable backKeyRunnable) {
        UiElements uiElements = getUiElements();
        // Does nothing when the UI elements are gone, so the value and the runnable are recorded
        // together or not at all.
        if (uiElements != null) {
            synchronized (this) {
                backKeyHasReturnValue = true;
                this.backKeyReturnValue = backKeyReturnValue;
                uiElements.backKeyRunnable = backKeyRunnable;
            }
        }

        return this;
    }

    /**
     * Consume all the UI user input events
     */
    public OverlayManager consumeAllUiEvents() {
        synchronized (this) {
            consumeAllUiEvents = true;
            // Sets enabled, clickable and long-clickable on the layout to match the flag that its
            // listeners read.
            setFlowLayoutUiEventFlags(consumeAllUiEvents);
            return this;
        }
    }

    /**
     * stop consuming all the UI user events
     */
    private void stopConsumingAllUiEvents() {
        synchronized (this) {
            consumeAllUiEvents = false;
            setFlowLayoutUiEventFlags(consumeAllUiEvents);
        }
    }

    /**
     * Takes the lock again; Java monitors are reentrant, so callers that already hold it do not
     * block.
     */
    private void setFlowLayoutUiEventFlags(boolean consumeAllUiEvents) {
        UiElements uiElements = getUiElements();
        if (uiElements != null) {
            synchronized (this) {
                uiElements.flowLayout.setEnabled(consumeAllUiEvents);
                uiElements.flowLayout.setLongClickable(consumeAllUiEvents);
                uiElements.flowLayout.setClickable(consumeAllUiEvents);
            }
        }
    }

    /**
     * Add a shade over the whole overlay
     */
    public OverlayManager shade() {
        synchronized (this) {
            shade = true;
            return this;
        }
    }

    private void doShade() {
        UiElements uiElements = getUiElements();
        if (uiElements != null) {
            synchronized (this) {
                if (shade) {
                    View view = new View(uiElements.flowLayout.getContext());
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                    // ARGB with alpha 0xbf, about 75% opaque black over the whole layer.
                    view.setBackgroundColor(0xbf000000);
                    uiElements.flowLayout.addView(view, lp);
                }
            }
        }

    }

    /**
     * Which view that will not be consumed by the UI event interceptor
     */
    public OverlayManager enable(View view) {
        // Only the id is stored; the touch listener finds the view again in the activity on every
        // touch.
        enableViews.add(view.getId());
        return this;
    }

    /**
     * Add a bouncing arrow pointing to the view in the given direction
     */
    public OverlayManager pointerTo(int id, Direction direction) {
        // Arrows are built at paint time, and doPointerTo handles only NORTH and SOUTH; any other
        // Direction makes it throw IllegalArgumentException.
        pointers.add(new PointerTo(id, direction));
        return this;
    }

    private void doPointerTo() {
        UiElements uiElements = getUiElements();
        if (uiElements != null) {
            synchronized (this) {
                for (PointerTo pointer : pointers) {

                    View view;
                    ImageView imageView;
                    RelativeLayout.LayoutParams lp;
                    int[] viewLocation = new int[2];

                    // The target is found by id in the activity at paint time, and its window
                    // location and size at that moment place the arrow.
                    view = uiElements.activity.findViewById(pointer.getViewId());
                    view.getLocationInWindow(viewLocation);

                    imageView = new ImageView(uiElements.flowLayout.getContext());
                    imageView.setId(getViewNumber());

                    Animation anim = null;

                    switch (pointer.getDirection()) {
                        case NORTH:
                            int pointDown = R.drawable.arrow_up_small;
                            imageView.setImageResource(pointDown);
                            Point p = getImageDimensions(pointDown);
                            // NORTH puts the arrow below the view, centred. For example, a target
                            // at window x 100 with width 80 and an arrow 40 wide gives a left
                            // margin of 100 + 40 - 20 = 120, and the top is the view's bottom edge
                            // minus topOffset.
                            int x = viewLocation[0] + (view.getWidth() / 2) - (p.x / 2);
                            int y = viewLocation[1] + view.getHeight();
                            lp = new RelativeLayout.LayoutParams(p.x, p.y);
                            lp.leftMargin = x;
                            lp.topMargin = y - topOffset;
                            anim = AnimationUtils.loadAnimation(Application.getContext(), R.animator.bounce);
                            break;
                        case SOUTH:
                            int pointUp = R.drawable.arrow_down_small;
                            imageView.setImageResource(pointUp);
                            p = getImageDimensions(pointUp);
                            x = viewLocation[0] + (view.getWidth() / 2) - (p.x / 2);
                            // SOUTH puts the arrow above the view. For example, a view top of 300,
                            // an arrow 50 tall and a topOffset of 24 give a top margin of 300 - 50
                            // - 24 = 226.
                            y = viewLocation[1] - p.y;
                            lp = new RelativeLayout.LayoutParams(p.x, p.y);
                            lp.leftMargin = x;
                            lp.topMargin = y - topOffset;
                            anim = AnimationUtils.loadAnimation(Application.getContext(), R.animator.bounce_down);
                            break;
                        default:
                            throw new IllegalArgumentException("Direction not defined: " + pointer.getDirection().name());
                    }

                    // In debug mode the arrow images get a yellow background so their bounds show.
                    if (debug) {
                        imageView.setBackgroundColor(Color.YELLOW);
                    }

                    // At this point, the layout param is placed at the beginning position
                    if (anim != null) {
                        imageView.startAnimation(anim);
                    }
                    uiElements.flowLayout.addView(imageView, lp);
                }
            }
        }
    }

    /**
     * Add the dialog to the Overlay. It supports multiple dialogs
     */
    public OverlayManager dialog(Dialog dialog) {
        dialogs.add(dialog);
        return this;
    }

    private void doDialog() {
        UiElements uiElements = getUiElements();
        if (uiElements != null) {
            synchronized (this) {
                for (Dialog dialog : dialogs) {
                    View view = dialog.inflate(LayoutInflater.from(uiElements.flowLayout.getContext()),
                            uiElements.flowLayout);

                    // Copies the dialog's own layout params, centres the dialog horizontally, then
                    // places it by position; BOTTOM and any other value align it to the bottom.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(view.getLayoutParams());
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    switch (dialog.getPosition()) {

                        case TOP:
                            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            break;
                        case CENTER:
                            lp.addRule(RelativeLayout.CENTER_VERTICAL);
                            break;
                        case BOTTOM:
                        default:
                            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            break;
                    }
                    uiElements.flowLayout.addView(view, lp);

                    // animate
                    if (dialog.isAnimated()) {
                        // The whole overlay layout is animated, so the shade, the arrows and the
                        // other dialogs slide with it.
                        animate(uiElements.flowLayout, dialog.getPosition());
                    }
                }
            }
        }
    }

    /**
     * TOP slides in from one own height above and BOTTOM from one own height below, each over 1000
     * ms; CENTER gets no animation.
     */
    private void animate(View view, Position position) {
        TranslateAnimation anim = null;
        switch (position) {
            case TOP:
                // at the top
                anim = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                        TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0f
                );
                break;
            case CENTER:
                anim = null;
                break;
            case BOTTOM:
            default:
                anim = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0f
                );
                break;
        }
        if (anim != null) {
            anim.setFillAfter(false);  // set to false so the dialog will return to the original place
            anim.setDuration(1000L);
            view.startAnimation(anim);
        }
    }

    /**
     * The login button and its handling
     */
    public OverlayManager loginButton(final Runnable runnable) {
        // The runnable is kept on UiElements and the flag is set only when they exist;
        // doLoginButton adds the button itself at paint time.
        UiElements uiElements = getUiElements();
        if (uiElements != null) {
            synchronized (this) {
                showLoginButton = true;
                uiElements.showLoginRunnable = runnable;
            }
        }

        return this;
    }

    private void doLoginButton() {
        UiElements uiElements = getUiElements();
        if (uiElements != null) {
            synchronized (this) {
                if (showLoginButton) {
                    // show the login button
                    final ImageButton cancel = new ImageButton(uiElements.flowLayout.getContext());
                    cancel.setId(getViewNumber());

                    cancel.setImageResource(R.drawable.button_login_states);
                    cancel.setBackgroundColor(Color.TRANSPARENT);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The runnable is read when clicked, so a later loginButton call
                            // changes what an already drawn button does.
                            uiElements.showLoginRunnable.run();
                        }
                    });

                    // add at the top right corner
                    Point p = getImageDimensions(R.drawable.login_button_states);
                    RelativeLayout.LayoutParams loginLp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    loginLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    loginLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    // Margins come from the decoded image size. For example, a 90x30 image gives
                    // 30 px from the right and 90 + topOffset px from the top.
                    loginLp.rightMargin = (p.x / 3);
                    loginLp.topMargin = (p.y * 3) + topOffset;

                    uiElements.flowLayout.addView(cancel, loginLp);
                }
            }
        }
    }

    private static int getViewNumber() {
        // Post-increment returns the current value and then advances, so ids run 7000, 7001 and so
        // on across all managers.
        return viewNumber++;
    }

    /**
     * Convert the dimension (dp) into pixels
     */
    private int dpToPixels(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at scale 1.5 gives
        // (int)(4.5 + 0.5) = 5.
        return (int) (dp * scale + 0.5f);
    }

    private Point getImageDimensions(int drawable) {
        UiElements uiElements = getUiElements();
        if (uiElements != null) {
            // inJustDecodeBounds reads only the width and height without allocating the bitmap;
            // (0,0) is returned when the UI elements are gone.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(uiElements.activity.getResources(), drawable, options);
            return new Point(options.outWidth, options.outHeight);
        }

        return new Point(0, 0);
    }

    /**
     * Chooses where doDialog places a dialog and which slide animate uses.
     */
    public enum Position {
        TOP,
        CENTER,
        BOTTOM,
    }

    /**
     * doPointerTo draws only NORTH and SOUTH.
     */
    public enum Direction {
        NORTH, NORTH_EAST, EAST, SOUTH_EAST, SOUTH, SOUTH_WEST, WEST, NORTH_WEST, CENTER
    }

    /**
     * A non-static inner class, so its listeners read the owning manager's consumeAllUiEvents,
     * topOffset and enableViews directly; it holds the view-side objects that the manager
     * references weakly.
     */
    private class UiElements {
        Activity activity;
        // THE LAYOUT: ALL GENERATED OVERLAY ARE ADDED TO THIS
        RelativeLayout flowLayout;
        // called when the user clicked on the login button
        Runnable showLoginRunnable = null;
        // when the back key is set, then this is called when user presses the back
        Runnable backKeyRunnable = null;
        // the last enabled views that is touched by the user
        // we use this view to fake the click event
        View lastTouchEnabledView = null;
        // LISTENERS
        private View.OnLongClickListener allConsumingLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Long clicks and key events are swallowed exactly while blocking is on.
                return consumeAllUiEvents;
            }
        };
        private View.OnKeyListener allConsumingKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return consumeAllUiEvents;
            }
        };
        // THE ONLY CLICK THAT WILL BE ALLOWED IS WHEN THE USER CLICKS ON THE ENABLED VIEW
        private View.OnClickListener allConsumingClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the touch listener lets a touch through over an enabled view, the layout's
                // own click handling ends here and replays the click on that view, then forgets it
                // so it fires only once.
                if (consumeAllUiEvents && lastTouchEnabledView != null) {
                    lastTouchEnabledView.performClick();
                    lastTouchEnabledView = null;
                }
            }
        };
        // WE WILL ALLOW THE USER TO BE ABLE TO TOUCH ANY OF THE ENABLED VIEW
        private View.OnTouchListener allConsumingTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true swallows the touch; false lets the layout's default touch
                // handling run, which leads to the click listener above.
                boolean consumeTheEvent = false;
                if (!consumeAllUiEvents) {
                    lastTouchEnabledView = null;
                } else {
                    consumeTheEvent = true;
                    lastTouchEnabledView = null;
                    Rect rectangle = new Rect();
                    int x = (int) motionEvent.getX();
                    // touchY is offset against the top of the status bar
                    int y = (int) motionEvent.getY() + topOffset;
                    // Each enabled id is found in the window and its bounds are tested, and any
                    // match lets the touch through; with overlapping matches the last in
                    // enableViews is kept. For example, a view at (40, 200) sized 100x50 and a
                    // touch at (60, 180) with a topOffset of 24 give y 204, inside
                    // [40,140)x[200,250).
                    for (int viewId : enableViews) {
                        Activity activity = (Activity) view.getRootView().getContext();
                        View viewVisible = activity.findViewById(viewId);
                        int[] coord = new int[2];
                        viewVisible.getLocationInWindow(coord);
                        rectangle.set(
                                coord[0],
                                coord[1],
                                coord[0] + viewVisible.getWidth(),
                                coord[1] + viewVisible.getHeight()
                        );

                        if (rectangle.contains(x, y)) {
                            lastTouchEnabledView = viewVisible;

                            // we do not consume the event since this matched the enable view
                            consumeTheEvent = false;
                        }
                    }

                    if (consumeTheEvent) {
                        // Only swallowed touches are logged.
                        GameContext.getInstance().log().d(TAG, "touch consumed: " + motionEvent.toString());
                    }
                }

                return consumeTheEvent;
            }
        };
    }
}
