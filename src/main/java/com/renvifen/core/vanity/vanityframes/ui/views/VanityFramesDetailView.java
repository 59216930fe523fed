/*
 * Detail page for one vanity frame, showing its name, image and related achievement, plus one
 * action button. The button's label and click behaviour depend on whether the viewer owns the
 * profile and on the frame's state. onFinishInflate binds the inherited views to the frame layout
 * ids and wires the arrow buttons. setDetails stores the item and picks which action button to
 * use, and refreshView fills everything in. refreshView does nothing until an item has been
 * supplied.
 */
package com.renvifen.core.vanity.vanityframes.ui.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.content.api.v4.ContentDto;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.VanityItemsDetailDialog;
import com.renvifen.core.vanity.VanityItemsDetailView;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.widgets.CostButton;
import com.renvifen.dice.free.R;

public class VanityFramesDetailView extends VanityItemsDetailView
{
    protected TextView vanityItemsAchievementName;

    public VanityFramesDetailView(Context context)
    {
        super(context);
    }

    public VanityFramesDetailView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VanityFramesDetailView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public VanityFramesDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Fills fields declared in VanityItemsDetailView with views from the frame layout. The
        // action button is not bound here, because setDetails chooses it per item.
        vanityItemsImage = (ImageView)findViewById(R.id.vanity_frame_image);
        vanityItemsName = (TextView)findViewById(R.id.vanity_frame_name);
        vanityItemsAchievementDescription = (TextView)findViewById(R.id.vanity_frame_achievement_description);
        vanityItemsAchievementName = (TextView)findViewById(R.id.vanity_frame_achievement_name);
        vanityItemsAchievementSteps = (TextView)findViewById(R.id.achievement_steps);
        vanityItemsAchievementProgress = (ProgressBar)findViewById(R.id.achievement_progress_bar);

        btnPrevious = findViewById(R.id.btn_previous);
        btnNext = findViewById(R.id.btn_next);
        // Arrow clicks go to the listener field and are ignored while it is null.
        btnNext.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onNext();
                }
            }
        });
        btnPrevious.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onPrevious();
                }
            }
        });

        // Has no effect while vanityItem is null; setDetails calls refreshView again once an item
        // is set.
        refreshView();
    }

    @Override
    public void refreshView()
    {
        if (vanityItem != null)
        {
            vanityItemsName.setText(vanityItem.getName());

            AchievementWithProgressDto achievement = vanityItem.getRelatedAchievement();
            if (achievement != null)
            {
                setAndShowAchievementDetails(achievement);
            }
            else
            {
                hideAchievementDetails();
            }

            // The image is loaded only when content data exists for the item's commodity key.
            // Otherwise the image view keeps whatever it already showed.
            ContentDto contentDto = Content.getContentDto(ContentType.VanityItems, vanityItem.getCommodityKey());
            if (contentDto != null)
            {
                Picasso.with(getContext()).load(contentDto.getThumbnailLargeUrl()).into(vanityItemsImage);
            }

            // Only the profile owner sees the active, activate, connect or locked states; anyone
            // else gets the compliment button.
            if (Preferences.getInstance().getUserId() == userId)
            {
                // The button is reset to a plain, enabled, unactivated state with no listener or
                // icon, so state from an earlier refresh does not carry into the branches below.
                vanityItemsActionButton.setVisibility(View.VISIBLE);
                vanityItemsActionButton.setActivated(false);
                vanityItemsActionButton.setEnabled(true);
                vanityItemsActionButton.setOnClickListener(null);
                vanityItemsActionButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // The checks run in order. An equipped frame shows Active even if it is also
                // unlocked, and a social frame offers the Facebook connect only when it is not
                // unlocked.
                if (VanityItemManager.getInstance().isItemEquipped(vanityItem, vanityDomain))
                {
                    vanityItemsActionButton.setText(R.string.active);
                    vanityItemsActionButton.setActivated(true);
                    vanityItemsActionButton.setCompoundDrawablesWithIntrinsicBounds(Res.getDrawable(R.drawable.button_active), null, null, null);
                }
                else if (VanityItemManager.getInstance().isItemUnlocked(vanityItem))
                {
                    vanityItemsActionButton.setText(R.string.activate);
                    vanityItemsActionButton.setOnClickListener(getEquipListener(vanityDomain, getContext(), vanityItem));
                }
                else if (VanityItemManager.getInstance().isSocialItem(vanityItem, vanityDomain))
                {
                    vanityItemsActionButton.setText(R.string.facebook_connect);
                    vanityItemsActionButton.setCompoundDrawablesWithIntrinsicBounds(Res.getDrawable(R.drawable.icon_fb_small), null, null, null);
                    vanityItemsActionButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Casts the view's context to BaseActivity, so this view must be
                            // hosted by one.
                            FacebookConnectHelper.connect(
                                    (BaseActivity)getContext(),
                                    new FacebookConnectHelper.OnConnectListener()
                                    {
                                        @Override
                                        public void onConnect()
                                        {
                                            // Posts the dismiss event for the detail dialog before
                                            // the home intent is started.
                                            Application.getEventBus().post(new VanityItemsDetailDialog.DismissVanityItemDetailDialogEvent());
                                            // Go back to the home screen
                                            Intents.Builder builder = new Intents.Builder("home.VIEW");
                                            Intent intent = builder.toIntent();
                                            getContext().startActivity(intent);
                                        }

                                        @Override
                                        public void onCancel()
                                        {
                                            //do nothing
                                        }
                                    },
                                    Enums.FbConnectContext.FB_VANITY_FRAME_PROMPT
                            );
                        }
                    });
                }
                else
                {
                    // A frame that is neither equipped, unlocked nor social is shown disabled,
                    // with no listener.
                    vanityItemsActionButton.setText(R.string.locked);
                    vanityItemsActionButton.setEnabled(false);
                }
            }
            else
            {
                // hideComplimentButton only matters in this non-owner case; for the owner the
                // button is always made visible.
                vanityItemsActionButton.setVisibility(hideComplimentButton ? View.GONE : View.VISIBLE);
                vanityItemsActionButton.setText(R.string.compliment);
                vanityItemsActionButton.setOnClickListener(getComplimentListener(vanityDomain, getContext(), vanityItem, userId));
            }
        }
    }

    public void setDetails(VanityItem vanityItem, long userId, boolean hideComplimentButton)
    {
        // The domain is set before the isSocialItem check below, which reads it.
        this.vanityDomain = VanityDomain.VanityFrames;
        this.vanityItem = vanityItem;
        this.userId = userId;
        this.hideComplimentButton = hideComplimentButton;
        // A social frame that is still locked uses the separate Facebook button from the layout;
        // every other frame uses the regular action button. The chosen button is made visible
        // before refreshView sets its text and listener.
        if (VanityItemManager.getInstance().isSocialItem(vanityItem, vanityDomain) && !VanityItemManager.getInstance().isItemUnlocked(vanityItem))
        {
            vanityItemsActionButton = (CostButton)findViewById(R.id.vanity_frame_fb_button);
        }
        else
        {
            vanityItemsActionButton = (CostButton)findViewById(R.id.vanity_frame_action_button);
        }
        vanityItemsActionButton.setVisibility(View.VISIBLE);
        refreshView();
    }

    /**
     * Frame-specific hooks that hide or show the achievement title view alongside the inherited
     * achievement details.
     */
    @Override
    public void hideExtraAchievementDetails()
    {
        vanityItemsAchievementName.setVisibility(GONE);
    }

    @Override
    public void showExtraAchievementDetails(AchievementWithProgressDto achievement)
    {
        vanityItemsAchievementName.setVisibility(VISIBLE);
        vanityItemsAchievementName.setText(achievement.getTitle());
    }
}
