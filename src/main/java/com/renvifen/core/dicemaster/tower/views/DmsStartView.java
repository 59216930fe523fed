/*
 * Pre-game preview of a tower match against the current dice master, showing player and master
 * names and avatars, the challenge rewards and an animated count-up of the master's projected
 * score. load reads everything from the TowerController for the game's tower, applies the skin's
 * title image, loads the opponent's emoji next to the score and starts the score timer. hide,
 * which the dismiss button also triggers, fades the view out, cancels the timer and then notifies
 * the OnPreviewCloseListener. load requires inflation to have finished, because it writes to the
 * bound child views.
 */
package com.renvifen.core.dicemaster.tower.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.avatar.MasterAvatarDrawable;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.dicemaster.api.models.TowerSkin;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

public class DmsStartView extends LinearLayout {

    private ImageView title;
    private ImageView avatar;
    private ImageView diceMasterAvatar;
    private TextView username;
    private TextView diceMasterName;
    private TextView diceMasterScore;
    private TextView rewardText;
    private Button dismissButton;

    private DiceGame game;

    /**
     * This listener is notified after the fade-out in hide has finished and the view is GONE.
     */
    private OnPreviewCloseListener onPreviewCloseListener;

    /**
     * Drives the score count-up and is kept so that hide can stop it.
     */
    private CountDownTimer scoreTimer;

    public interface OnPreviewCloseListener {
        void onPreviewClosed();
    }

    public DmsStartView(Context context) {
        super(context);
    }

    public DmsStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DmsStartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Added in Lollipop, but not ICS.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DmsStartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (ImageView) findViewById(R.id.dms_start_title);
        avatar = (ImageView) findViewById(R.id.avatar);
        diceMasterAvatar = (ImageView) findViewById(R.id.opponentAvatar);
        username = (TextView) findViewById(R.id.username);
        diceMasterName = (TextView) findViewById(R.id.opponentUsername);
        rewardText = (TextView) findViewById(R.id.dms_rewards);
        dismissButton = (Button) findViewById(R.id.dismiss_button);
        // The dismiss button runs the same fade-out path as an external call to hide.
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        diceMasterScore = (TextView) findViewById(R.id.opponentScore);
    }

    public void hide() {
        // A view that is already GONE has nothing to hide, so there is no animation, timer cancel
        // or listener call.
        if (getVisibility() != GONE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f);
            animator.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Alpha is restored to 1 after hiding, so the view is opaque the next time it
                    // is made visible.
                    setVisibility(GONE);
                    setAlpha(1f);

                    if (onPreviewCloseListener != null) {
                        onPreviewCloseListener.onPreviewClosed();
                    }
                }
            });
            animator.start();
            // The timer is cancelled when the fade starts, not when it ends, so the score stops
            // counting during the fade.
            if (scoreTimer != null) {
                scoreTimer.cancel();
            }
        }
    }

    public void load(final DiceGame game) {
        this.game = game;
        DiceMasterManager dmm = DiceMasterManager.getInstance();
        // The tower must be known to DiceMasterManager with a current master, challenge and game,
        // since the calls below dereference them without checks.
        final TowerController towerController = dmm.getTower(game.getTowerId());
        username.setText(game.getDevicePlayer().getName());
        diceMasterName.setText(towerController.getCurrentMaster().getName());
        avatar.setImageDrawable(new AvatarDrawable.Builder(getContext(), true).
                withPlayer(game.getDevicePlayer()).
                withLevelBadge(AchievementManager.getInstance().getLevel()).
                build());
        diceMasterAvatar.setImageDrawable(new MasterAvatarDrawable.Builder(getContext()).
                withMaster(towerController.getCurrentMaster()).
                build());
        rewardText.setText(CommoditySequenceBuilder.getSharedInstance().
                withDefaultTextColor(Res.getColor(R.color.theme_dms_start_score)).
                withCommodities(towerController.getCurrentMasterChallenge().getRewards()).
                withSeparator(" + ").
                build());
        applySkin(towerController.getTowerSkin());

        // Each point takes nine milliseconds, so a projected score of 500 gives a 4500 ms
        // animation.
        final long duration = towerController.getCurrentGame().getPlayer2().getProjectedScore() * 9;

        setEmoji();

        // The timer ticks every 9 ms and shows elapsed time divided by 9; for example, 900 ms into
        // a 4500 ms run shows 100. Ticks can arrive late, so the displayed values may skip
        // numbers.
        scoreTimer = new CountDownTimer(duration, 9) {
            @Override
            public void onTick(long millisUntilFinished) {
                int currentScore = (int)((duration - millisUntilFinished) / 9L);
                if (diceMasterScore != null) {
                    diceMasterScore.setText(String.valueOf(currentScore));
                }
            }

            @Override
            public void onFinish() {
                if (diceMasterScore != null) {
                    // The last tick can stop short of the target, so the exact projected score is
                    // written on finish.
                    diceMasterScore.setText(String.valueOf(towerController.getCurrentGame().getPlayer2().getProjectedScore()));
                }
            }
        };

        scoreTimer.start();
    }

    /**
     * Kept in a field so the Target survives Picasso's weak reference until the emoji loads. It is
     * reused on later loads.
     */
    private Target setEmojiTarget;

    private void setEmoji() {
        if (diceMasterScore != null) {
            // The emoji comes from the DiceGame's player 2, while the score comes from the
            // controller's current game. A null or empty path loads nothing.
            String emojiPath = game.getPlayer2().getEmojiImagePath();
            if (emojiPath != null && !emojiPath.isEmpty()) {
                if (setEmojiTarget == null) {
                    setEmojiTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            BitmapDrawable drawable = new BitmapDrawable(Application.getRes(), bitmap);
                            // setCompoundDrawables uses the drawable's own bounds, so a 25dp
                            // square is set before attaching it, with a 3dp gap to the text.
                            drawable.setBounds(0, 0, Utils.pixelsFromDp(25), Utils.pixelsFromDp(25));
                            diceMasterScore.setCompoundDrawables(drawable, null, null, null);
                            diceMasterScore.setCompoundDrawablePadding(Utils.pixelsFromDp(3));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    };
                }
                Picasso.with(getContext()).load(emojiPath).into(setEmojiTarget);
            }
        }
    }

    public void applySkin(TowerSkin skin) {
        // This needs a bound title and a valid skin. The check is on the header title path, while
        // the image loaded is the large variant, scaled to fit inside the title view. fit() waits
        // for the view to be measured before loading.
        if (title != null && (skin != null && skin.isValid())) {
            if (skin.getHeaderTitleImagePath() != null && !skin.getHeaderTitleImagePath().isEmpty()) {
                Picasso.with(getContext()).load(skin.getHeaderTitleLargeImagePath()).fit().centerInside().into(title);
            }
        }
    }

    public void setOnPreviewCloseListener(OnPreviewCloseListener onPreviewCloseListener) {
        this.onPreviewCloseListener = onPreviewCloseListener;
    }
}
