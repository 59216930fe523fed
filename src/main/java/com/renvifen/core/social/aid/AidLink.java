/*
 * A link action for aid. Turned into an intent, it opens the aid inbox, marked as reached from a
 * deep link. When executed directly, it makes sure Facebook is authenticated, logging in first if
 * needed. It then shows a multi-select dialog of suggested friends, and on Send it logs analytics
 * and passes the selection to AidInboxManager.requestAid.
 */
package com.renvifen.core.social.aid;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.cydero.services.auth.Authentication;
import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.dialog.ListBodyDialogBuilder;
import com.renvifen.core.invite.api.FBContact;
import com.renvifen.core.invite.contacts.WBContact;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.core.util.dispatch.LinkAction;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;

import java.util.List;
import java.util.Map;

public class AidLink extends LinkAction {
    public AidLink(Map<String, String> params) {
        super(params);
    }

    @Override
    public Intent toIntent() {
        // The SurfacedFrom extra lets the inbox screen tell this entry point apart from the
        // scheduler's automatic show.
        return new Intents.Builder("aidInbox.VIEW")
                .add("com.renvifen.core.social.aid.aidinboxfragment.extra.surfacedfrom",
                        AidInboxFragment.SurfacedFrom.DEEPLINK).toIntent();
    }

    @Override
    public void execute(final BaseActivity activity) {
        // The selector is shown either at once or only from the login success callback; a failed
        // or cancelled login leaves the action with no visible result.
        if (FacebookHelper.getInstance().isAuthenticated()) {
            showFriendSelector(activity);
        } else {
            FacebookHelper.getInstance().login(activity, new Authentication.OnAuthenticationSuccessListener() {
                        @Override
                        public void onAuthenticationSuccess(Authentication.Credentials credentials) {
                            showFriendSelector(activity);
                        }
                    }, new Authentication.OnAuthenticationFailureListener() {
                        @Override
                        public void onAuthenticationFailure(String message) {
                        }
                    },
                    new Authentication.OnAuthenticationCancelledListener() {
                        @Override
                        public void onAuthenticationCancelled() {
                        }
                    }
                );

        }
    }
    /**
     * Calling AidInboxManager.getInstance() here also creates the manager on first use, and its
     * constructor starts an inbox fetch. The list shown is whatever suggestions the manager holds
     * at this moment.
     */
    private void showFriendSelector(final Activity activity) {
        ListBodyDialogBuilder<FBContact> multiSelectDialog = new ListBodyDialogBuilder<FBContact>(activity)
                .withList(AidInboxManager.getInstance().getSuggested())
                .withProvider(new AidSuggestionView.ViewProvider());

        multiSelectDialog.withFooterButton(R.string.send, new ListBodyDialogBuilder.ListBodyDialogOnClickListener<FBContact>() {
            @Override
            public void onClick(View view, ListBodyDialogBuilder.ListBodyDialogInterface<FBContact> dialogInterface) {
                List<FBContact> selected = dialogInterface.getSelected();
                // Existing users are counted as selected contacts that are WBContact instances.
                // For example, 5 selected with 2 of them WBContact logs AidRequested(5, 2).
                List<FBContact> selectedExisting = FP.filter(new Predicate<FBContact>() {
                    @Override
                    public boolean apply(FBContact fbContact) {
                        return fbContact instanceof WBContact;
                    }
                }, selected);

                Application.getAnalytics().log(new DiceEvents.AidRequested(selected.size(), selectedExisting.size()));
                Application.getAnalytics().log(new StandardEvents.Viral("facebook", selected.size(), false, "aid request"));
                // Hands the selection over as an array; the manager takes the Facebook ids from it
                // and, after a successful request call, removes these contacts from its
                // suggestions.
                AidInboxManager.getInstance().requestAid(activity, selected.toArray(new FBContact[selected.size()]));
                dialogInterface.dismiss();
            }
        }).show();
    }
}
