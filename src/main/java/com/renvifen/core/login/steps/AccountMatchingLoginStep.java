/*
 * Looks up the identities known to the device and keeps only Google identities that have at least
 * one user. It then resolves them to a single email, which it passes on through a result bundle.
 * With exactly one match it succeeds at once. With several it shows a dialog list, backed by
 * AccountListAdapter, for the user to choose from. With none, or when the lookup fails, the step
 * fails.
 */
package com.renvifen.core.login.steps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.login.flow.LoginStep;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.IdentityController;
import com.renvifen.jarcore.login.datasource.IdentityPostResponse;

import java.util.ArrayList;
import java.util.List;

public class AccountMatchingLoginStep extends LoginStep {

    /**
     * This list is refilled on each execute, and the picker dialog's adapter reads it directly.
     * Clearing or changing it while the dialog is showing changes what the list shows.
     */
    public final List<IdentityPostResponse.IdentifiedIdentity> identifiedIdentities = new ArrayList<IdentityPostResponse.IdentifiedIdentity>();

    private boolean emailFound = false;
    private int emailsFound = 0;

    public AccountMatchingLoginStep(LoginFlow flow) {
        super(flow);
    }

    @Override
    public void execute(Bundle params, StandardEvents.Registration flowParams) {
        // The spinner is hidden in both lookup callbacks, before the step reports any result.
        mLoginFlow.showSpinner();

        // Clearing first keeps identities from an earlier run of this step from being counted
        // again.
        identifiedIdentities.clear();
        IdentityController.getInstance().identify(new IdentityController.IdentityListener() {

            @Override
            public void onSuccess(final IdentityPostResponse response) {
                mLoginFlow.hideSpinner();
                for (final IdentityPostResponse.IdentifiedIdentity iden : response.getIdentities()) {
                    //Only keep Google identities that have users
                    if ((iden.getUsers() != null && iden.getUsers().size() > 0)) {
                        if (IdentityController.getInstance().isGoogleIdentity(iden)) {
                            identifiedIdentities.add(iden);
                        }
                    }
                }

                if (identifiedIdentities.size() > 0) {
                    emailFound = true;
                    emailsFound = identifiedIdentities.size();

                    // A single match skips the dialog. Its email goes straight into the success
                    // bundle, with no existing bundle to add to.
                    if (identifiedIdentities.size() == 1) {
                        String email = identifiedIdentities.get(0).getEmail();
                        AccountMatchingLoginStep.this.onSuccess(wrapEmailInBundle(null, email));
                    } else {
                        showAccountPicker(mLoginFlow.getActivity());
                    }
                } else {
                    AccountMatchingLoginStep.this.onFailure();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                mLoginFlow.hideSpinner();
                AccountMatchingLoginStep.this.onFailure();
            }
        });
    }

    public void showAccountPicker(Activity activity) {
        // This is a guard for direct callers. From execute, the method is only reached when two or
        // more identities were kept.
        if (identifiedIdentities == null || identifiedIdentities.size() < 1) {
            onFailure();
            return;
        }

        AlertDialog.Builder accountPickerDialogBuilder;
        // On Honeycomb and newer, the dialog uses a bare dialog theme; older versions get the
        // default builder theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            accountPickerDialogBuilder = new AlertDialogBuilder(mLoginFlow.getActivity(), R.style.Theme_Dialog_Bare);
        } else {
            accountPickerDialogBuilder = new AlertDialogBuilder(mLoginFlow.getActivity());
        }

        accountPickerDialogBuilder.setView(mLoginFlow.getActivity().getLayoutInflater().inflate(R.layout.dialog_account_picker, null));

        // Choosing the other-account button, or cancelling the dialog below, fails the step. This
        // lets the flow move on to a failure step instead of ending.
        accountPickerDialogBuilder.setNegativeButton(R.string.another_account, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onFailure();
            }
        });

        accountPickerDialogBuilder.setCustomTitle(mLoginFlow.getActivity().getLayoutInflater().inflate(R.layout.dialog_account_picker_title, null));

        accountPickerDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                onFailure();
            }
        });

        // The account list lives inside the custom view, so findViewById can only find it after
        // show() has built the dialog.
        final AlertDialog accountPickerDialog = accountPickerDialogBuilder.show();
        ListView accountList = (ListView) accountPickerDialog.findViewById(R.id.account_list);
        AccountListAdapter adapter = new AccountListAdapter(identifiedIdentities);
        accountList.setAdapter(adapter);

        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before onSuccess, so the picker is already closed when
                // the flow moves on.
                accountPickerDialog.dismiss();
                String email = ((IdentityPostResponse.Identity) parent.getAdapter().getItem(position)).getEmail();
                AccountMatchingLoginStep.this.onSuccess(wrapEmailInBundle(null, email));
            }
        });
    }

    /**
     * This adapter keeps a reference to the caller's list rather than a copy, and uses each row's
     * position as its id.
     */
    public static class AccountListAdapter extends BaseAdapter {

        private final List<IdentityPostResponse.IdentifiedIdentity> mIdentities;

        public AccountListAdapter(List<IdentityPostResponse.IdentifiedIdentity> identifiedIdentities) {
            mIdentities = identifiedIdentities;
        }

        @Override
        public int getCount() {
            return mIdentities.size();
        }

        @Override
        public Object getItem(int i) {
            return mIdentities.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the ViewHolder stored in their tag. New rows inflate the layout
            // and look up their three views once.
            View rowView = convertView;
            ViewHolder holder;
            if (convertView == null) {
                rowView = View.inflate(Application.getContext(), R.layout.dialog_account_picker_list_row, null);
                // configure viewHolder
                holder = new ViewHolder();
                holder.profileImage = (ImageView) rowView.findViewById(R.id.profile_picture);
                holder.displayName = (TextView) rowView.findViewById(R.id.display_name);
                holder.emailAddress = (TextView) rowView.findViewById(R.id.user_email);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only the first user of each identity is shown. This relies on every identity in the
            // list having at least one user, which the filter in execute ensures.
            User user = (User) mIdentities.get(position).getUsers().get(0);
            // A new avatar drawable is built on every bind. It combines the user's medium picture,
            // their player id and their equipped vanity frame.
            AvatarDrawable avatar = new AvatarDrawable.Builder(holder.profileImage.getContext(), false)
                .withAvatarImageUri(user.getPictureUrlMedium())
                .withPlayerId(user.getUserId())
                .withVanityItem(VanityItemManager.getInstance().getEquippedVanityItemForUser(user, VanityDomain.VanityFrames))
                .build();

            holder.profileImage.setImageDrawable(avatar);

            holder.displayName.setText(((User) mIdentities.get(position).getUsers().get(0)).getName());

            holder.emailAddress.setText(mIdentities.get(position).getEmail());

            return rowView;
        }

        static class ViewHolder {

            public ImageView profileImage;
            public TextView displayName;
            public TextView emailAddress;
        }
    }
}
