/*
 * Shows the user's Facebook friends and invitable friends as a grouped, searchable list, or shows
 * a connect button when Facebook is not authenticated with the user_friends permission.
 * loadIfConnected decides which view is visible and starts the contact fetch. The fetch listener
 * refills the contacts list and refreshes the adapter. groupComparator, groupProvider and
 * filterFunction set how the adapter groups, heads and filters that list. A tap on an item shows a
 * spinner, then either creates a game against a known player or sends a Facebook game request that
 * leads to a phantom game.
 */
package com.renvifen.core.invite;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.cydero.adapper.ModelDrivenListView;
import com.cydero.adapper.adapters.GroupableAdapter;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.impls.GroupComparatorImpl;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.cydero.adapper.interfaces.FilterFunction;
import com.cydero.adapper.interfaces.GroupComparator;
import com.cydero.adapper.interfaces.ItemAwareOnItemClickListener;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.cydero.fontain.utils.FontViewUtils;
import com.cydero.functional.FP;
import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.dialog.PopupDialogBuilder;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.invite.api.FBContact;
import com.renvifen.core.invite.api.FriendDto;
import com.renvifen.core.invite.api.InvitableFriendDto;
import com.renvifen.core.invite.api.v2.IncentivizedGameStart;
import com.renvifen.core.invite.contacts.ContactManager;
import com.renvifen.core.invite.contacts.WBContact;
import com.renvifen.core.invite.widgets.ContactView;
import com.renvifen.core.invite.widgets.SearchFragment;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.social.facebook.FacebookContactListener;
import com.renvifen.core.social.facebook.FacebookRequestHelper;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Connectivity;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Invite tab that lists Facebook friends and invitable friends. Tapping a contact with a positive
 * RenviFen id starts a game directly; any other contact gets a Facebook game request.
 */
public class FacebookTabFragment extends SearchFragment {
    /**
     * Header of the group for contacts with a positive RenviFen id. It is computed once, and
     * groupCompare matches it by equality to keep this group first.
     */
    public static final String READY_TO_PLAY = Res.capsString(R.string.ready_to_play_excl, FontViewUtils.CAPS_SENTENCES);

    /**
     * Built in onCreateView over the contacts list; the contact listener and getFilterableAdapter
     * use it, so neither should run before the view exists.
     */
    private ModelDrivenBaseAdapter<FBContact> baseAdapter;
    private ModelDrivenListView<FBContact> contactListView;

    private View facebookContainer;
    private View facebookButton;

    /**
     * Backing list given to the adapter; the contact listener clears and refills it in place and
     * the code never reassigns it.
     */
    private List<FBContact> contacts = new ArrayList<FBContact>();
    /**
     * Connect context read in onBundle and passed to FacebookConnectHelper.connect; it stays null
     * when the bundle holds none.
     */
    private Enums.FbConnectContext fb_context = null;

    /**
     * Receives the result of ContactManager.fetchFacebookContacts, started in loadIfConnected;
     * each callback hides the spinner.
     */
    private final FacebookContactListener friendListContactListener = new FacebookContactListener() {
        @Override
        public void onFacebookContacts(List<FriendDto> friends, List<InvitableFriendDto> invitableFriends) {
            // Clearing first means a repeated fetch replaces the list instead of appending
            // duplicates; friends are added before invitable friends.
            contacts.clear();
            contacts.addAll(friends);

            contacts.addAll(invitableFriends);
            // The list was changed in place, so the adapter has to be notified explicitly.
            baseAdapter.notifyDataSetChanged();
            hideSpinner();
        }

        @Override
        public void onInvalidToken() { // just show an error... don't prompt the user for anything
            hideSpinner();
            // The connect container's visibility is left as it was, so the list is hidden and only
            // the toast explains the failure.
            contactListView.setVisibility(View.GONE);
            SafeToast.show(R.string.error_fb_load, Toast.LENGTH_SHORT);
        }

        @Override
        public void onFailure() {
            hideSpinner();
            SafeToast.show(R.string.error_fb_general, Toast.LENGTH_SHORT);
        }
    };

    /**
     * Handles the connect button, which loadIfConnected shows when Facebook is not authenticated
     * or when it lacks user_friends; each case takes its own branch below.
     */
    private View.OnClickListener facebookConnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!FacebookHelper.getInstance().isAuthenticated()) {
                // Logs in with fb_context, then reloads with force true so the contact fetch runs
                // again after connecting.
                FacebookConnectHelper.connect((BaseActivity) getActivity(),
                        new FacebookConnectHelper.OnConnectListener() {
                            @Override public void onConnect() {
                                loadIfConnected(true);
                            }

                            @Override public void onCancel() {
                                // A cancel is reported only when the device is offline; a cancel
                                // while online closes without a message.
                                if(!Connectivity.isConnected()){
                                    new PopupDialogBuilder(getActivity()).errorDialog()
                                            .withMessageLine1(R.string.error_connection_unavailable)
                                            .withPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                                                @Override public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).hideNegativeButton().show();
                                }
                            }
                        }, fb_context);
            } else {
                // Being authenticated here means the button showed because user_friends is
                // missing, so only that permission is requested before a forced reload.
                FacebookHelper.getInstance().upgradePermissionsForFriends(getActivity(), new FacebookHelper.PermissionUpgradeListener() {
                    @Override public void onPermissionsUpgraded() {
                        loadIfConnected(true);
                    }

                    @Override public void onPermissionUpgradeError() {
                        SafeToast.showShort(R.string.error_login_facebook);
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected void onBundle(Bundle bundle, boolean fromLaunch, String action) {
        // The fb_context key matches what InviteTabbedFragment puts into this fragment's
        // arguments; a missing value yields null.
        fb_context = (Enums.FbConnectContext)bundle.getSerializable("fb_context");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_invite_tab, container, false);

        contactListView = (ModelDrivenListView<FBContact>) root.findViewById(R.id.contactList);

        // Subtext priority: a non-empty incentive list wins, then a positive RenviFen id, then the
        // invite prompt. For example, a WBContact with id 42 and no incentives shows play_me_now.
        ContactView.ContactViewProvider<FBContact> contactViewProvider = new ContactView.ContactViewProvider<FBContact>(null) {
            @Override protected void onPostRecycle(ContactView view, ViewGroup parent, final FBContact contact) {
                super.onPostRecycle(view, parent, contact);
                if(contact instanceof IncentivizedGameStart && ((IncentivizedGameStart) contact).getIncentives() != null && !((IncentivizedGameStart) contact).getIncentives().isEmpty()) {
                    // Only the first incentive entry is shown; its commodities are joined with " +
                    // " and put into the earn_x phrase as commodity.
                    view.setSubtext(Res.phrase(R.string.earn_x).put("commodity",
                            CommoditySequenceBuilder.getSharedInstance()
                                    .withCommodities(((IncentivizedGameStart) contact).getIncentives().get(0))
                                    .withSeparator(" + ").build()).format());
                } else if(contact instanceof WBContact && ((WBContact) contact).getRenviFenId() > 0) {
                    view.setSubtext(Res.getString(R.string.play_me_now));
                } else {
                    view.setSubtext(Res.getString(R.string.fragment_invite_invite_to_play_now));
                }
            }
        };

        // contacts is passed as the backing list, which is why the listener refills it in place
        // instead of replacing it.
        baseAdapter = new GroupableAdapter<FBContact, ContactView, String, View>(getActivity(), contacts, contactViewProvider, groupComparator, groupProvider);
        ((GroupableAdapter<FBContact, ContactView, String, View>)baseAdapter).setFilterFunction(filterFunction);

        contactListView.setModelDrivenAdapter(baseAdapter);
        contactListView.setFastScrollEnabled(true);

        contactListView.setOnItemClickedListener(new ItemAwareOnItemClickListener<FBContact>() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l, FBContact o) {
                // The spinner is shown before either asynchronous path; the game-creation success
                // and failure callbacks hide it.
                SpinnerHelper.showSpinner(getActivity());
                if(o instanceof WBContact && ((WBContact)o).getRenviFenId() > 0){
                    createPvpGame((WBContact)o);
                }else{
                    sendGameInvite(o);
                }

            }
        });

        // loadIfConnected toggles the connect container and the list against each other.
        facebookContainer = root.findViewById(R.id.facebookContainer);
        facebookButton = root.findViewById(R.id.connectToFacebook);
        facebookButton.setOnClickListener(facebookConnectOnClickListener);
        return root;
    }

    /**
     * Sends a TURN game request to the contact's Facebook id or token. On success, the contact's
     * name is stored under the first returned recipient uid and a phantom game is created for that
     * uid; a null or empty recipient list does nothing further.
     */
    private void sendGameInvite(final FBContact o) {
        FacebookRequestHelper.getInstance().invite(getActivity(), o.getFacebookIdOrToken(), Res.getString(R.string.fragment_invite_phantom_message),
            GameRequestContent.ActionType.TURN, new FacebookRequestHelper.FacebookRequestListener() {
                @Override public void onRequestSuccess(GameRequestDialog.Result result) {
                    List<String> recipientFacebookUids = result.getRequestRecipients();
                    if (recipientFacebookUids != null && recipientFacebookUids.size() > 0) {
                        FacebookRequestHelper.putFacebookName(recipientFacebookUids.get(0), o.getName());
                        createPhantomGame(recipientFacebookUids.get(0));
                        SafeToast.show(R.string.fragment_invite_invitation_sent, Toast.LENGTH_SHORT);
                    }
                }

                @Override public void onRequestFailure() {
                    hideSpinner();
                    SafeToast.show(R.string.fragment_invite_no_invitation_sent, Toast.LENGTH_SHORT);
                }
            });
    }

    /**
     * Creates a game against a Facebook uid instead of a RenviFen id, then opens it with the
     * game.VIEW intent carrying game.id.
     */
    private void createPhantomGame(String facebookUid){
        GameManager.createPhantomGame(facebookUid,
                new LoadGameListener() {
                    @Override public void onGame(String game) {
                        hideSpinner();
                        // Starts a contact fetch with a null listener and force false, so
                        // friendListContactListener is not called from here.
                        ContactManager.fetchFacebookContacts(null, false);
                        Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
                        gameIntent.add("game.id", game);
                        startActivity(gameIntent.toIntent());
                    }
                    @Override public void onFailure(FailureReason failureReason) {
                        hideSpinner();
                        SafeToast.show(R.string.error_game_load, Toast.LENGTH_LONG);
                    }
                });
    }

    /**
     * Starts a game with the contact's positive RenviFen id in the Friend start context and opens
     * it the same way as createPhantomGame, without refetching contacts.
     */
    private void createPvpGame(WBContact wbContact) {
        GameManager.createGame(wbContact.getRenviFenId(),
                Enums.StartContext.Friend,
                new LoadGameListener() {
                    @Override public void onGame(String game) {
                        hideSpinner();
                        Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
                        gameIntent.add("game.id", game);
                        startActivity(gameIntent.toIntent());
                    }

                    @Override public void onFailure(FailureReason failureReason) {
                        hideSpinner();
                        SafeToast.show(R.string.error_game_load, Toast.LENGTH_LONG);
                    }
                });
    }

    @Override protected void onRootCreated(View view, Bundle savedInstanceState) {
        // The first load is not forced; the connect and permission paths pass true instead.
        loadIfConnected(false);
    }

    /**
     * force is passed straight to fetchFacebookContacts.
     */
    private void loadIfConnected(boolean force) {
        // contact fetch requires the user_friends permission
        if (FacebookHelper.getInstance().isAuthenticated()
                && FacebookHelper.getInstance().hasPermission("user_friends")) {
            // The list is shown and the connect container hidden before the fetch returns, so the
            // list keeps its old contents until the listener refills it.
            contactListView.setVisibility(View.VISIBLE);
            facebookContainer.setVisibility(View.GONE);
            ContactManager.fetchFacebookContacts(friendListContactListener, force);
        } else {
            contactListView.setVisibility(View.GONE);
            facebookContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the same adapter that carries filterFunction.
     */
    @Override protected ModelDrivenBaseAdapter getFilterableAdapter() {
        return baseAdapter;
    }

    /**
     * An item passes when it is checked in the list or when any space-separated word of its
     * lowercased name starts with the lowercased search text. For example, constraint "Sm" and
     * name "John Smith" give the words john and smith, and smith starts with sm, so the item
     * passes.
     */
    private FilterFunction<FBContact> filterFunction = new FilterFunction<FBContact>() {
        @Override public boolean filter(final FBContact item, final CharSequence constraint) {
            final Predicate<String> nameStartsWithS = new Predicate<String>() {
                @Override public boolean apply(String name) {
                    return name.startsWith(constraint.toString().toLowerCase());
                }
            };

            Predicate<FBContact> matchingContacts = new Predicate<FBContact>() {
                @Override public boolean apply(FBContact contact) {
                    String[] splitName = contact.getName().toLowerCase().split(" ");
                    List<String> splitNameList = Arrays.asList(splitName);

                    return FP.find(nameStartsWithS, splitNameList) != null;
                }
            };

            // Checked items are looked up by hashCode as their id, so a checked contact stays
            // visible whatever is typed.
            return contactListView.isItemCheckedById(item.hashCode()) || matchingContacts.apply(item);
        }
    };

    /**
     * Groups contacts with a positive RenviFen id under READY_TO_PLAY and all others by the first
     * character of their name, and sorts contacts by name inside each group.
     */
    private final GroupComparator<FBContact, String> groupComparator = new GroupComparatorImpl<FBContact, String>() {
        @Override public String getGroup(FBContact item) {
            if (item instanceof WBContact && ((WBContact) item).getRenviFenId() > 0) {
                return READY_TO_PLAY;
            }
            // The first character is kept as it is, so case affects both grouping and order: "a"
            // and "A" form separate groups.
            return item.getName().substring(0,1);
        }

        // the READY_TO_PLAY group always sorts first
        @Override protected int groupCompare(String lhs, String rhs) {
            // Examples: (READY_TO_PLAY, "A") gives -1, ("A", READY_TO_PLAY) gives 1, ("A", "B")
            // falls through to String.compareTo and is negative, and two READY_TO_PLAY headers
            // compare as 0.
            return (READY_TO_PLAY.equals(lhs) && !READY_TO_PLAY.equals(rhs)) ? -1 : (READY_TO_PLAY.equals(rhs) && !READY_TO_PLAY.equals(lhs)) ? 1 : lhs.compareTo(rhs);
        }

        @Override protected int itemCompare(FBContact lhs, FBContact rhs) {
            // This is plain String.compareTo, so ordering is case-sensitive.
            return lhs.getName().compareTo(rhs.getName());
        }
    };

    /**
     * Builds group header views; every header uses the contact_alphabet_divider layout with the
     * group string as its text.
     */
    private final ModelDrivenViewProvider<String, View> groupProvider = new ModelDrivenViewProviderImpl<String, View>() {
        @Override public View recycle(LayoutInflater inflater, View convertView, ViewGroup viewGroup, String item) {
            View view = super.recycle(inflater, convertView, viewGroup, item);
            ((TextView)view.findViewById(R.id.headerText)).setText(item);
            return view;
        }

        @Override protected List<Integer> defineLayouts() {
            // This single layout must match the one getLayout returns.
            return Collections.singletonList(R.layout.contact_alphabet_divider);
        }

        @Override public int getLayout(String o) {
            return R.layout.contact_alphabet_divider;
        }
    };
}
