/*
 * Shows the aid inbox. Accepted and requested entries, read from AidInboxManager, are each wrapped
 * in a row adapter and combined in one RecursiveAdapter for the list. Each row's button, and the
 * Accept All button, call back into the manager. The fragment registers with the application event
 * bus in onCreateView and unregisters in onDestroyView; in between, change events refresh the
 * list, and leaving the view asks the manager to update. When Facebook is not authenticated, a
 * dialog appears on every root creation, and each of its outcomes leaves the screen.
 */
package com.renvifen.core.social.aid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.cydero.adapper.adapters.ModelDrivenListAdapter;
import com.cydero.adapper.adapters.RecursiveAdapter;
import com.cydero.adapper.interfaces.ItemAwareOnClickListener;
import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.invite.api.FBContact;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.social.aid.api.dto.AcceptedDto;
import com.renvifen.core.social.aid.api.dto.RequestedDto;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;

import java.util.List;

import timber.log.Timber;

public class AidInboxFragment extends BaseFragment {

    /**
     * Key under which withSurfacedFrom stores the SurfacedFrom value and onBundle reads it back.
     */
    public static final String SURFACED_FROM = "com.renvifen.core.social.aid.aidinboxfragment.extra.surfacedfrom";

    private static final String TAG = AidInboxFragment.class.getCanonicalName();
    /**
     * Stays null when the bundle has no SurfacedFrom, and onResume then logs that null as the
     * reason.
     */
    private String surfacingReason;

    @Override
    protected void onBundle(Bundle bundle, boolean isColdStart, String action) {
        // The value was stored with putSerializable, so it is read back and cast; a missing key
        // yields null.
        SurfacedFrom from = (SurfacedFrom) bundle.getSerializable(SURFACED_FROM);

        if (from != null) {
            surfacingReason = from.getAnalyticsTag();
        }
    }

    private ListView listview;
    private Button acceptAll;

    /**
     * Assigned in onRootCreated; onResume reads the sizes of accepted and requested, so it depends
     * on that having run.
     */
    private List<AcceptedDto> accepted;
    private List<RequestedDto> requested;
    private List<FBContact> suggested;

    /**
     * The combined adapter; its row count decides whether Accept All is shown.
     */
    private BaseAdapter adapter;

    private ViewGroup header;
    private ViewGroup footer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here pairs with the unregister in onDestroyView, so change events reach
        // onEventMainThread only while this view exists.
        Application.getEventBus().register(this);
        return inflater.inflate(R.layout.fragment_aid_inbox, null);
    }

    @Override
    public void onRootCreated(View view, Bundle savedInstanceState) {
        listview = (ListView)view.findViewById(R.id.listView);
        // The empty view is displayed instead of the list whenever the adapter has no rows.
        listview.setEmptyView(view.findViewById(R.id.empty_view));
        acceptAll = (Button)view.findViewById(R.id.acceptAll);
        accepted = AidInboxManager.getInstance().getAccepted();
        requested = AidInboxManager.getInstance().getRequested();
        suggested = AidInboxManager.getInstance().getSuggested();
        adapter = getAdapter(view.getContext());

        listview.setAdapter(adapter);

        acceptAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A FragmentException raised in this call is logged with Timber rather than
                    // rethrown, so the click cannot crash the screen.
                    AidInboxManager.getInstance().respondToAll(getCheckedActivity(), null, null);
                } catch (FragmentException e) {
                    Timber.e(e, "TEXT");
                }
            }
        });

        // Accept All is shown only for more than one row: with 0 or 1 rows it is GONE, and with 2
        // or more it is VISIBLE.
        acceptAll.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);

        // Without Facebook authentication, every outcome of the dialog (connect, decline or
        // cancel) ends with a back press that leaves this screen.
        if (!FacebookHelper.getInstance().isAuthenticated()) {
            AlertDialog.Builder builder = new AlertDialogBuilder(getActivity());
            builder.setCancelable(true);
            builder.setMessage(R.string.fragment_aid_prompt_fb_connect_message);
            builder.setPositiveButton(R.string.fragment_aid_prompt_fb_connect_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // When login completes with authentication, a fresh inbox is opened through
                    // the "aidInbox.VIEW" intent; in every case this screen then backs out, so
                    // only the new inbox stays.
                    LoginFlow.constructFacebookLoginFlow(getActivity(), new LoginFlow.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            if (FacebookHelper.getInstance().isAuthenticated()) {
                                Intents.Builder builder = new Intents.Builder("aidInbox.VIEW");
                                startActivity(builder.toIntent());
                            }
                            getActivity().onBackPressed();
                        }
                    }).forceStart();
                }
            });
            builder.setNegativeButton(R.string.fragment_aid_prompt_fb_connect_negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().onBackPressed();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getActivity().onBackPressed();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.getAnalytics().log(new OtherEvents.ScreenShown(OtherEvents.Screen.AID));
        // Logs the surfacing reason with the counts of accepted and requested entries at the time
        // of resume.
        Application.getAnalytics().log(new DiceEvents.AidInbox(surfacingReason, accepted.size(), requested.size()));
    }

    /**
     * Builds one row adapter per list and routes each row's R.id.button to a manager call for that
     * row's item. The accepted and requested adapters are returned combined in one
     * RecursiveAdapter.
     */
    private BaseAdapter getAdapter(Context context) {

        ModelDrivenListAdapter<AcceptedDto, AidInboxView> acceptedAdapter = new ModelDrivenListAdapter<AcceptedDto, AidInboxView>(context, accepted, new AidInboxView.AcceptedViewProvider());
        ModelDrivenListAdapter<RequestedDto, AidInboxView> requestedAdapter = new ModelDrivenListAdapter<RequestedDto, AidInboxView>(context, requested, new AidInboxView.RequestedViewProvider());
        ModelDrivenListAdapter<FBContact, AidInboxView> suggestedAdapter = new ModelDrivenListAdapter<FBContact, AidInboxView>(context, suggested, new AidInboxView.SuggestedViewProvider());

        acceptedAdapter.setClickListener(R.id.button,new ItemAwareOnClickListener<AcceptedDto>() {
            @Override
            public void onClick(AcceptedDto item, View viewClicked, View encasingView) {
                try {
                    AidInboxManager.getInstance().acceptAndThank(getCheckedActivity(),null,item);
                } catch (FragmentException e) {
                    Timber.e(e,"TEXT");
                }
            }
        });

        requestedAdapter.setClickListener(R.id.button,new ItemAwareOnClickListener<RequestedDto>() {
            @Override
            public void onClick(RequestedDto item, View viewClicked, View encasingView) {
                try {
                    AidInboxManager.getInstance().helpAndAsk(getCheckedActivity(),null,item);
                } catch (FragmentException e) {
                    Timber.e(e,"TEXT");
                }
            }
        });

        suggestedAdapter.setClickListener(R.id.button,new ItemAwareOnClickListener<FBContact>() {
            @Override
            public void onClick(FBContact item, View viewClicked, View encasingView) {
                try {
                    AidInboxManager.getInstance().requestAid(getCheckedActivity(),item);
                } catch (FragmentException e) {
                    Timber.e(e,"TEXT");
                }
            }
        });

        // Only the accepted and requested adapters are passed to the RecursiveAdapter that the
        // list view uses.
        BaseAdapter recursiveAdapter = new RecursiveAdapter<Object>(acceptedAdapter, requestedAdapter);

        return recursiveAdapter;
    }

    @Override
    public void onDestroyView() {
        Application.getEventBus().unregister(this);
        // The manager update runs after unregistering, so any change event it triggers is no
        // longer delivered to this fragment.
        AidInboxManager.getInstance().update();
        super.onDestroyView();
    }

    /**
     * Delivered through the event bus registration. The null check covers events that arrive after
     * onCreateView registers but before onRootCreated builds the adapter. Visibility follows the
     * same more-than-one-row rule as onRootCreated.
     */
    public void onEventMainThread(AidInboxManager.AidInboxChangeEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            acceptAll.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each source maps to the tag that onBundle stores as surfacingReason and onResume logs.
     */
    public enum SurfacedFrom {
        UNKNOWN(""),
        MAIN_MENU("inbox_tap"),
        END_OF_TURN_OVERLAY("eoto_tap"),
        MAIN_MAIN_AUTO_SHOW("mainmenu_autoshow"),
        DEEPLINK("deep_link");

        private String analyticsTag;

        private SurfacedFrom(String analyticsTag) {
            this.analyticsTag = analyticsTag;
        }

        public String getAnalyticsTag() {
            return this.analyticsTag;
        }

    }

    /**
     * Stores the source under SURFACED_FROM, replaces any existing arguments, and returns this so
     * it can be chained after construction.
     */
    public AidInboxFragment withSurfacedFrom(SurfacedFrom from) {
        Bundle args = new Bundle();
        args.putSerializable(SURFACED_FROM, from);
        setArguments(args);

        return this;
    }
}
