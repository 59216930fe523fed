/*
 * Shows the achievements screen: a sorted, pull-to-refresh list of achievements under a header
 * with meta-achievement progress and the star count, plus a help overlay that slides in from
 * above. onCreateView must run first, because the adapter built in onViewCreated writes to
 * unusedStars as soon as it is constructed. After that, achievement-change and inventory-change
 * events reach onAction, and each one refreshes both the header and the list. The inner adapter
 * binds each achievement to an AchievementsItemView and handles the row's events. A claim plays a
 * star animation toward the progress bar, a skip pays with currency, and an action opens a web
 * page, an invite, the store or settings.
 */
package com.renvifen.core.modules.achievements;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.modules.achievements.datasource.V4AchievementUserProgress;
import com.renvifen.core.modules.invite.InviteHelper;
import com.renvifen.core.modules.login.ConnectContext;
import com.renvifen.core.modules.promo.AppRater;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.social.twitter.TwitterMessage;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.woozzu.android.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.Collections;

public class AchievementsFragment extends BaseFragment {
    private RefreshableListView achievementsList;
    private ProgressBar progressBar;
    private TextView progressValue;
    private ImageButton helpButton;
    private ImageButton closeButton;
    private TextView unusedStars;
    private RelativeLayout helpOverlay;
    private boolean isHelpExpanded;
    private AchievementsAdapter adapter;
    private AchievementsParticleSystemSurfaceView particleSystemSurfaceView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.achievements_fragment, null, false);
        achievementsList = (RefreshableListView)root.findViewById(R.id.achievementsList);
        progressBar = (ProgressBar)root.findViewById(R.id.progressBar);
        progressValue = (TextView)root.findViewById(R.id.progressValue);
        helpButton = (ImageButton)root.findViewById(R.id.helpButton);
        unusedStars = (TextView)root.findViewById(R.id.unusedStars);
        helpOverlay = (RelativeLayout)root.findViewById(R.id.helpOverlay);
        closeButton = (ImageButton)root.findViewById(R.id.closeButton);
        // Used only by the adapter's onComplete, which sends stars from a claimed row to
        // progressBar.
        particleSystemSurfaceView = (AchievementsParticleSystemSurfaceView)root.findViewById(R.id.particleSystemSurfaceView);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The constructor calls update(), which reloads the list and sets unusedStars, so the view
        // lookups above must already be done.
        adapter = new AchievementsAdapter(inflater);
        // The footer is added before the adapter is attached.
        achievementsList.addFooterView(inflater.inflate(R.layout.achievements_footer, null, false));
        achievementsList.setAdapter(adapter);
        achievementsList.setOnRefreshListener(new RefreshableListView.OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshableListView listView)
            {
                // The refresh spinner keeps running until populateHeader calls completeRefreshing,
                // which happens on the change events handled in onAction and after a claim.
                AchievementManager.getInstance().update(true);
            }
        });
        helpButton.setOnClickListener(helpListener);
        closeButton.setOnClickListener(helpListener);
        populateHeader();
    }

    /**
     * New intents are ignored. The screen changes only through onAction events and its own
     * listeners.
     */
    @Override
    public void onNewIntent(Intent intent)
    {

    }

    @Override
    public void onAction(String action, Bundle extras)
    {
        // Both events are handled the same way. populateHeader runs before adapter.update, so
        // update's value for unusedStars is the one left showing.
        if (action.equals("com.renvifen.core.modules.achievements.ACHIEVEMENT_CHANGE_EVENT"))
        {
            populateHeader();
            adapter.update();
        }
        else if (action.equals("com.renvifen.core.inventory.INVENTORY_CHANGE_EVENT"))
        {
            populateHeader();
            adapter.update();
        }
    }

    /**
     * Hides and shows the help info via animation when the Help button is clicked
     */
    private View.OnClickListener helpListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The same listener is attached to both buttons. Only the help button can open the
            // overlay, while any click closes it when it is open. A click on the close button
            // while the overlay is closed does nothing.
            if (isHelpExpanded == false && v == helpButton)
            {
                // The Y offset runs from -1 to 0 of the overlay's own height, so it slides down
                // from one height above into place over 300 ms.
                TranslateAnimation slideDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                                                      Animation.RELATIVE_TO_SELF, 0.0f,
                                                                      Animation.RELATIVE_TO_SELF, -1f,
                                                                      Animation.RELATIVE_TO_SELF, 0.0f);
                // Without fill-after, the overlay would snap back to its layout position when the
                // animation ends.
                slideDown.setFillAfter(true);
                slideDown.setDuration(300);
                helpOverlay.startAnimation(slideDown);
                helpOverlay.setVisibility(View.VISIBLE);
                isHelpExpanded = true;
            }
            else if (isHelpExpanded)
            {
                // The reverse motion moves from 0 to -1 of its own height. Visibility stays
                // VISIBLE, and fill-after is what holds the overlay in its moved-up position.
                TranslateAnimation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                                                    Animation.RELATIVE_TO_SELF, 0.0f,
                                                                    Animation.RELATIVE_TO_SELF, 0.0f,
                                                                    Animation.RELATIVE_TO_SELF, -1f);
                slideUp.setFillAfter(true);
                slideUp.setDuration(300);
                helpOverlay.startAnimation(slideUp);
                isHelpExpanded = false;
            }
        }
    };

    /**
     * Refreshes the header and ends the list's refresh spinner. If the "Stars" commodity is
     * missing, unusedStars keeps its previous text. The stars text here is the raw inventory
     * quantity, while adapter.update shows the larger of two counts, so whichever of the two runs
     * last decides what is shown.
     */
    private void populateHeader()
    {
        V4AchievementUserProgress header = AchievementManager.getInstance().getUserAchievements();
        InventoryLineItem starsItem = InventoryManager.getInstance().getCommodityForKey("Stars");
        if (starsItem != null)
            unusedStars.setText(starsItem.getQuantity() + "");

        // The same percentage feeds both widgets: 40 sets the bar to 40 and the label to "40%".
        progressBar.setProgress(header.getMetaAchievementProgressPercentage());
        progressValue.setText(header.getMetaAchievementProgressPercentage() + "%");
        achievementsList.completeRefreshing();
    }

    /**
     * Starts the Invite Activity using a given invite type and a return action of 1.
     *
     * @param inviteType One of 1: SMS, 2: Facebook.
     */
    private void goToInvite(int inviteType)
    {
        // Type 1 is refused with a toast when the device cannot send SMS. Every other type goes
        // straight to the invite screen.
        if (inviteType == 1 && !InviteHelper.canSendSMS())
        {
            SafeToast.show(R.string.invite_sms_not_supported_invite_all_disabled, Toast.LENGTH_SHORT);
        }
        else
        {
            Intents.Builder builder = new Intents.Builder("invite.VIEW");
            builder.add("return.action", 1);
            builder.add("invite.type", inviteType);
            startActivity(builder.toIntent());
        }
    }

    /**
     * Holds the rows as a sorted snapshot from AchievementManager and acts as the event listener
     * for every row view it binds.
     */
    public class AchievementsAdapter extends BaseAdapter implements AchievementsItemView.OnItemUpdateListener
    {
        /**
         * The list object is kept and only its contents are replaced, so earlier calls to getCount
         * and getItem see the new data after notifyDataSetChanged.
         */
        private final ArrayList<AchievementWithProgressDto> achievements = new ArrayList<AchievementWithProgressDto>();
        private LayoutInflater inflater;

        public AchievementsAdapter(LayoutInflater inflater)
        {
            super();
            this.inflater = inflater;
            update();
        }

        /**
         * Rebuilds the snapshot, sorts it by the DTO's natural ordering and redraws the list. The
         * star count shows the larger of the manager's count and the inventory's: 5 and 7 show
         * "7".
         */
        public void update()
        {
            achievements.clear();
            achievements.addAll(AchievementManager.getInstance().getShowableAchievements());
            unusedStars.setText(
                Math.max(AchievementManager.getInstance().getUserAchievements().getStarsInInventory(),
                         InventoryManager.getInstance().getQuantityForKey("Stars")) + "");

            Collections.sort(achievements);
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return achievements.size();
        }

        @Override
        public Object getItem(int position)
        {
            return achievements.get(position);
        }

        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public int getItemViewType(int position)
        {
            return 0;
        }

        @Override
        public long getItemId(int position)
        {
            // Positions are used as ids, so an id follows a row's place in the sort, not the
            // achievement itself.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled rows are reused. The casts below require the root of achievements_item to
            // be an AchievementsItemView.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.achievements_item, parent, false);
            }
            // The listener and model are set again on every bind because a recycled view may have
            // shown another achievement.
            AchievementWithProgressDto ach = achievements.get(position);
            ((AchievementsItemView)convertView).setOnItemUpdateListener(this);
            ((AchievementsItemView)convertView).setModel(ach);
            return convertView;
        }

        @Override
        public void onSkip(AchievementWithProgressDto achievement)
        {
            // If getCheckedActivity throws FragmentException, the skip is dropped with no message
            // to the user.
            try
            {
                AchievementManager.getInstance().completeAchievementWithCurrency(getCheckedActivity(), achievement);
            }
            catch (FragmentException e)
            {
            }
        }

        @Override
        public void onComplete(AchievementWithProgressDto achievement, View view)
        {
            // The path's end point is the header progress bar and its start is the tapped claim
            // button, so the stars fly from the row up to the bar.
            particleSystemSurfaceView.setEndView(progressBar);
            particleSystemSurfaceView.startParticlesWithBeginView(view);
            onComplete(achievement);
        }

        @Override
        public void onComplete(AchievementWithProgressDto achievement)
        {
            // The item view has already marked the DTO Complete, so update() re-sorts with the new
            // status. The completion is recorded next, and then the header is refreshed.
            update();
            AchievementManager.getInstance().recordAchievementCompletion(achievement);
            populateHeader();
        }

        @Override
        public void onAction(AchievementWithProgressDto achievement)
        {
            // The metric name picks the action. "Brag", "SharePhoto" and any metric not listed
            // here do nothing.
            final String metric = achievement.getMetricWithoutPrefix();
            if (metric.equals("Brag"))
            {
                // None for brags
            }
            else if (metric.equals("Tweet"))
            {
                TwitterMessage msg = new TwitterMessage((BaseActivity)getActivity(), null);
                msg.show();
            }
            else if (metric.equals("FacebookLike") || metric.equals("CyderoFacebookLike"))
            {
                // Chooses between the game's Facebook page and the other Facebook page; the
                // Twitter branch below makes the same choice.
                int page_url_res = metric.equals("FacebookLike") ? R.string.game_facebook_page_url : R.string.cydero_facebook_page_url;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Application.getContext().getString(page_url_res)));
                startActivity(i);
                // A background thread waits 2 seconds after the page is opened and then reports
                // progress, whether or not the user acted on the page. If the thread is
                // interrupted, nothing is reported.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(2000);
                            AchievementManager.getInstance().track(new ProgressDto(metric));
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            else if (metric.equals("TwitterFollow") || metric.equals("CyderoTwitterFollow"))
            {
                int page_url_res = metric.equals("TwitterFollow") ? R.string.game_twitter_url : R.string.cydero_twitter_url;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Application.getContext().getString(page_url_res)));
                startActivity(i);
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(2000);
                            AchievementManager.getInstance().track(new ProgressDto(metric));
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            else if (metric.equals("FBConnect"))
            {
                Preferences prefs = Preferences.getInstance();
                // With no stored Facebook token (null or empty), progress is tracked only after
                // the connect flow succeeds, and cancelling reports nothing. With a token,
                // progress is tracked at once.
                if (prefs.getFBAT() == null || prefs.getFBAT().length() == 0)
                {
                    FacebookConnectHelper.connect(getActivity(), new FacebookConnectHelper.OnConnectListener()
                    {
                        @Override
                        public void onConnect()
                        {
                            AchievementManager.getInstance().track(new ProgressDto("FBConnect"));
                        }

                        @Override
                        public void onCancel()
                        {

                        }
                    }, ConnectContext.UNKNOWN);
                }
                else
                    AchievementManager.getInstance().track(new ProgressDto("FBConnect"));
            }
            else if (metric.equals("RateUs"))
            {
                AppRater.goToMarket(getActivity());
            }
            else if (metric.equals("SharePhoto"))
            {
            }
            else if (metric.equals("SMSInvitesSent"))
            {
                // Invite type 1 is SMS and type 2 is Facebook. "FacebookFriendsPlayed" also leads
                // to the Facebook invite.
                goToInvite(1);
            }
            else if (metric.equals("FacebookInvitesSent"))
            {
                goToInvite(2);
            }
            else if (metric.equals("HasBoughtCurrency"))
            {
                Intents.Builder builder = new Intents.Builder("store.VIEW");
                startActivity(builder.toIntent());
            }
            else if (metric.equals("HasProfilePicture"))
            {
                Intents.Builder builder = new Intents.Builder("settings.VIEW");
                startActivity(builder.toIntent());
            }
            else if (metric.equals("FacebookFriendsPlayed"))
            {
                goToInvite(2);
            }
        }
    }
}
