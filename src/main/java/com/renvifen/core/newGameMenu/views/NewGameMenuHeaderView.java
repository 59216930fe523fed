/*
 * Header of the new-game menu that offers a button to enable promoted buddies or, once they are
 * enabled, shows either a swipe deck of suggested users or a countdown to the next refresh.
 * updateView picks among these three states from Preferences and SuggestedUsersManager. It reruns
 * after inflation, on attach, after activation succeeds, after each swipe and on each
 * suggestions-updated event. While attached, the view is registered on the application event bus,
 * whose handlers add buddies and toggle loading; detaching unregisters it and cancels the
 * countdown.
 */
package com.renvifen.core.newGameMenu.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.fontain.views.FontButton;
import com.renvifen.core.Application;
import com.renvifen.core.home.api.SuggestedUsersManager;
import com.renvifen.core.newGameMenu.views.swipe.SwipeView;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.UserUpdateRequest;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class NewGameMenuHeaderView extends ShadowedLinearLayout {
    private Button activatePromotedBuddiesButton;
    private View morePromotedBuddies;
    private TextView timerView;
    private SwipeView<SuggestedUser> swipeView;
    /**
     * At most one countdown is held; cancelTimer stops it and sets the field back to null.
     */
    private CountDownTimer timer;

    public NewGameMenuHeaderView(Context context) {
        super(context);
    }

    public NewGameMenuHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        activatePromotedBuddiesButton = (FontButton) findViewById(R.id.activatedPromotedBuddiesButton);
        morePromotedBuddies = findViewById(R.id.morePromotedBuddies);
        timerView = (TextView) findViewById(R.id.morePromotedBuddiesTimer);
        swipeView = (SwipeView<SuggestedUser>) findViewById(R.id.swipeView);
        // Seeds the deck with the buddies known at inflation; later ones arrive through the
        // suggestions-updated handler.
        swipeView.add(SuggestedUsersManager.getInstance().getPromotedBuddies());
        swipeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from intercepting touches once the deck is touched, so swipe
                // gestures stay with the deck. Returning false leaves the event to the deck's own
                // handling.
                swipeView.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        activatePromotedBuddiesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local preference is set before the server request and regardless of its
                // outcome; onError only shows the returned message.
                Preferences.getInstance().setPromotedBuddiesEnabledByUser(true);
                UserUpdateRequest request = new UserUpdateRequest(Preferences.getInstance().getUserId());
                request.setPromotedBuddiesEnabled(true);
                UserController.updateUser(request, new UserController.UpdateListener() {
                    @Override
                    public void onSuccess() {
                        SuggestedUsersManager.getInstance().onPromotedBuddiesActivated();
                        updateView();
                    }

                    @Override
                    public void onError(int status, String message, String developerMessage) {
                        SafeToast.show(message, Toast.LENGTH_SHORT);
                    }
                }, null);
            }
        });
        // Sets the initial state; onAttachedToWindow runs it again.
        updateView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check keeps repeated attaches from registering the view twice.
        if (!Application.getEventBus().isRegistered(this)) {
            Application.getEventBus().register(this);
        }
        LimitedEvent.occur(SuggestedUsersManager.NEW_MATCHES_SEEN);
        updateView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Application.getEventBus().isRegistered(this)) {
            Application.getEventBus().unregister(this);
        }
        cancelTimer();
    }

    private void updateView() {
        if (!Preferences.getInstance().isPromotedBuddiesEnabledByUser()) {
            cancelTimer();
            morePromotedBuddies.setVisibility(GONE);
            swipeView.setVisibility(GONE);
            activatePromotedBuddiesButton.setVisibility(VISIBLE);
        } else {
            activatePromotedBuddiesButton.setVisibility(GONE);
            SuggestedUsersManager manager = SuggestedUsersManager.getInstance();
            // The countdown state applies only when a refresh time is known and no buddies remain.
            // A known time with buddies left, or no time at all, shows the deck.
            if (manager.getNextPromotedBuddiesRefresh() != null && manager.getPromotedBuddies().isEmpty()) {
                startTimer(manager.getNextPromotedBuddiesRefresh());
                morePromotedBuddies.setVisibility(VISIBLE);
                swipeView.setVisibility(GONE);
            } else {
                morePromotedBuddies.setVisibility(GONE);
                swipeView.setVisibility(VISIBLE);
            }
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void startTimer(Date date) {
        cancelTimer();
        // The duration is the time left until date, ticking every second; a refresh 90 s away
        // shows 90, 89 and so on. A non-positive duration makes CountDownTimer call onFinish at
        // once.
        timer = new CountDownTimer(date.getTime() - System.currentTimeMillis(), TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Converting to seconds truncates, so 89700 ms is shown as 89 seconds.
                timerView.setText(Utils.formatElapsedTime(TimeUnit.SECONDS.convert(millisUntilFinished, TimeUnit.MILLISECONDS)));
            }

            @Override
            public void onFinish() {
                // Requests new suggestions; this callback does not change the view itself.
                SuggestedUsersManager.getInstance().fetchSuggestions();
            }
        };
        timer.start();
    }

    /**
     * Wraps the caller's listener, which may be null, so each accept or reject also reruns
     * updateView once the swipe's duration has passed. For example, a 300 ms swipe re-evaluates
     * the state 300 ms later.
     */
    public void setSwipeListener(final SwipeView.SwipeListener<SuggestedUser> swipeListener) {
        swipeView.setSwipeListener(new SwipeView.SwipeListener<SuggestedUser>() {
            @Override
            public void onAccepted(SuggestedUser item, long duration) {
                if (swipeListener != null) {
                    swipeListener.onAccepted(item, duration);
                }
                update(duration);
            }

            @Override
            public void onRejected(SuggestedUser item, long duration) {
                if (swipeListener != null) {
                    swipeListener.onRejected(item, duration);
                }
                update(duration);
            }

            public void update(long duration) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateView();
                    }
                }, duration);
            }
        });
    }

    /**
     * Called through the event bus while the view is registered. It adds the current buddies to
     * the deck and marks them seen before choosing the state.
     */
    public void onEventMainThread(SuggestedUsersManager.SuggestedUsersUpdatedEvent event) {
        swipeView.add(SuggestedUsersManager.getInstance().getPromotedBuddies());
        LimitedEvent.occur(SuggestedUsersManager.NEW_MATCHES_SEEN);
        updateView();
    }

    public void onEventMainThread(SuggestedUsersManager.SuggestedUsersStateUpdatedEvent event) {
        // Mirrors the manager's in-flight flag as the deck's loading indicator.
        swipeView.setLoading(SuggestedUsersManager.getInstance().isInFlight());
    }

    public void forceToFront(SuggestedUser item) {
        swipeView.forceToFront(item);
    }
}
