/*
 * Shows the user's buddies as a grouped list where a tap starts a new game with that buddy and a
 * long press, once confirmed, removes them. A load first scans local game summaries into
 * currentGames and then fetches buddies from the server. On success, each candidate is linked to
 * its entry in currentGames before the adapter is refreshed. The adapter reads displayedList
 * directly, so each change to that list here is followed by notifyDataSetChanged. Search text
 * narrows rows through filterFunction, and groupComparator supplies the header letter and the
 * compare methods for groups and items.
 */
package com.renvifen.core.invite;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.adapper.ModelDrivenListView;
import com.cydero.adapper.adapters.GroupableAdapter;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.impls.GroupComparatorImpl;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.cydero.adapper.interfaces.FilterFunction;
import com.cydero.adapper.interfaces.GroupComparator;
import com.cydero.adapper.interfaces.ItemAwareOnItemClickListener;
import com.cydero.adapper.interfaces.ItemAwareOnItemLongClickListener;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.cydero.functional.FP;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.AsyncHttpResponseHandler;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.invite.api.GetBuddiesRequest;
import com.renvifen.core.invite.contacts.Contact;
import com.renvifen.core.invite.contacts.RematchCandidate;
import com.renvifen.core.invite.widgets.ContactView;
import com.renvifen.core.invite.widgets.SearchFragment;
import com.renvifen.core.newGameMenu.api.v3.RemoveBuddyDeleteRequest;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartGameTabFragment extends SearchFragment {

    private final static String TAG = StartGameTabFragment.class.getCanonicalName();
    private ModelDrivenListView<RematchCandidate> listView;
    private GroupableAdapter<RematchCandidate, View, String, View> adapter;
    /**
     * Backing list given to the adapter at creation; code here mutates it in place rather than
     * reassigning it, so the adapter keeps reading the same object.
     */
    List<RematchCandidate> displayedList = new ArrayList<>();
    private View facebookButton;

    /**
     * Maps an opponent's user id to a map of game id to whether it is this user's turn in that
     * game. prefetchLocal fills it before the buddy request is sent, and onSuccess reads it.
     * Each load clears it and rebuilds it from the current game summaries.
     */
    private Map<Long, Map<String, Boolean>> currentGames = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Opts the fragment into options-menu callbacks.
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.fragment_invite_tab, container, false);
        listView = (ModelDrivenListView<RematchCandidate>) root.findViewById(R.id.contactList);
        listView.setFastScrollEnabled(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        facebookButton = root.findViewById(R.id.connectToFacebook);
        facebookButton.setOnClickListener(facebookConnectOnClickListener);

        String text = Res.getString(R.string.start_a_new_game);
        // After the base provider binds a recycled row, the candidate's extra text is set as its
        // subtext, so the subtext always matches the row's current candidate.
        ContactView.ContactViewProvider<RematchCandidate> provider = new ContactView.ContactViewProvider<RematchCandidate>(text) {
            @Override
            protected void onPostRecycle(ContactView view, ViewGroup parent, RematchCandidate rematchCandidate) {
                super.onPostRecycle(view, parent, rematchCandidate);
                view.setSubtext(rematchCandidate.getExtra());
            }
        };
        // The same displayedList, the row provider and the header provider and comparator defined
        // below are wired into one adapter; the long-press delete and its rollback act on this
        // adapter.
        adapter = new GroupableAdapter<>(getActivity(), displayedList, provider, groupComparator, groupProvider);
        adapter.setFilterFunction(filterFunction);
        listView.setModelDrivenAdapter(adapter);
        listView.setOnItemClickedListener(startGameListener);
        listView.setOnItemLongPressListener(deleteContactListener);

        return root;
    }

    @Override
    public void onRootCreated(View root, Bundle savedInstanceState) {
        // The Facebook button is always hidden here and the list shown, so every root creation
        // triggers a fresh buddy load.
        facebookButton.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        loadBuddies();
    }

    private void loadBuddies() {
        showSpinner(R.string.loading);
        // prefetchLocal runs synchronously before the request is sent, so currentGames is complete
        // by the time the asynchronous onSuccess reads it.
        prefetchLocal();
        GetBuddiesRequest request = new GetBuddiesRequest();
        APIAsyncClient.run(request.toAPIRequest(), candidateResponseHandler);
    }

    private TypedAsyncHttpResponseHandler<ArrayList<RematchCandidate>> candidateResponseHandler = new TypedAsyncHttpResponseHandler<ArrayList<RematchCandidate>>(new TypeToken<APIResponse<ArrayList<RematchCandidate>>>() {}) {
        @Override
        public void onFailure(APIResponse<ArrayList<RematchCandidate>> content) {
            // The spinner is hidden on failure, error and success alike; only success touches the
            // list.
            hideSpinner();
        }

        @Override
        public void onError(Throwable t) {
            hideSpinner();
        }

        @Override
        public void onSuccess(int statusCode, APIResponse<ArrayList<RematchCandidate>> content) {
            hideSpinner();
            ArrayList<RematchCandidate> candidates = content.getData();
            // When the response has no data, the previous contents of displayedList stay on screen
            // unchanged.
            if (candidates != null) {
                displayedList.clear();
                for (RematchCandidate candidate : content.getData()) {
                    displayedList.add(candidate);
                    // get returns null for an opponent with no qualifying remote game, so such
                    // candidates receive a null map.
                    candidate.setCurrentGames(currentGames.get(candidate.getRenviFenId()));
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Rebuilds currentGames from scratch: for example, two qualifying games g1 and g2 against
     * opponent 42, the first being this user's turn, give {42: {g1: true, g2: false}}. Local games
     * and games with any other status are skipped.
     */
    private void prefetchLocal() {
        currentGames.clear();
        Preferences prefs = Preferences.getInstance();
        ArrayList<DiceGameSummary> games = new ArrayList<>();

        List<DiceGameSummary> tempGames = GameManager.getSummaries();
        for (DiceGameSummary game : tempGames) {
            games.add(game);
        }

        // Collect turn state per opponent for remote games with status 3 or 1
        for (DiceGameSummary s : games) {
            if (!s.isLocal() && (s.getStatus() == 3 || s.getStatus() == 1)) {
                long userId = prefs.getUserId();
                long opponentId = s.getOpponentUserId();

                Map<String, Boolean> states;
                // Reuses an opponent's existing map so several games against one opponent collect
                // in one entry; a repeated game id overwrites its earlier value.
                if (currentGames.containsKey(opponentId)) {
                    states = currentGames.get(opponentId);
                } else {
                    states = new HashMap<>();
                }
                states.put(s.getGameId(), s.isReallyYourTurn(userId));
                currentGames.put(opponentId, states);
            }
        }
    }

    private View.OnClickListener facebookConnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A successful connect reloads the buddy list; cancelling leaves the screen as it is.
            FacebookConnectHelper.connect((BaseActivity) getActivity(), new FacebookConnectHelper.OnConnectListener() {
                @Override
                public void onConnect() {
                    loadBuddies();
                }

                @Override
                public void onCancel() {

                }
            }, null);
        }
    };

    @Override
    protected ModelDrivenBaseAdapter getFilterableAdapter() {
        return adapter;
    }

    /**
     * Every group header uses the single divider layout, with the group string written into its
     * headerText view.
     */
    private final ModelDrivenViewProvider<String, View> groupProvider = new ModelDrivenViewProviderImpl<String, View>() {
        @Override
        protected void onPostRecycle(View view, ViewGroup parent, String s) {
            ((TextView) view.findViewById(R.id.headerText)).setText(s);
        }

        @Override
        protected List<Integer> defineLayouts() {
            return Collections.singletonList(R.layout.contact_alphabet_divider);
        }

        @Override
        public int getLayout(String model) {
            return R.layout.contact_alphabet_divider;
        }
    };

    /**
     * Matches when the lowercased search text is a prefix of any space-separated word of the
     * lowercased name: "Red Fox" with "Fo" splits into "red" and "fox", and "fox" starts with
     * "fo", so it matches. A non-null result from FP.find counts as a match.
     */
    private final FilterFunction<Contact> filterFunction = new FilterFunction<Contact>() {
        @Override
        public boolean filter(final Contact friend, final CharSequence constraint) {
            Predicate<String> nameStartsWithS = new Predicate<String>() {
                @Override
                public boolean apply(String s) {
                    return s.startsWith(constraint.toString().toLowerCase());
                }
            };
            Predicate<Contact> matchingContacts = new Predicate<Contact>() {
                @Override
                public boolean apply(Contact contact) {
                    String[] splitName = contact.getName().toLowerCase().split(" ");
                    List<String> splitNameList = Arrays.asList(splitName);
                    return FP.find(nameStartsWithS, splitNameList) != null;
                }
            };
            return matchingContacts.apply(friend);
        }
    };

    private final GroupComparator<RematchCandidate, String> groupComparator = new GroupComparatorImpl<RematchCandidate, String>() {

        @Override
        public String getGroup(RematchCandidate rematchCandidate) {
            // Requires a non-empty name, since substring(0, 1) throws on an empty string. A first
            // character that parses as an integer puts the candidate under "#"; any other is
            // uppercased, so "echo" goes under "E".
            String string = rematchCandidate.getName().substring(0, 1);
            try {
                Integer.parseInt(string);
                return "#";
            } catch (NumberFormatException nfe) {
            }
            return string.toUpperCase();
        }

        @Override
        protected int groupCompare(String s, String s2) {
            // Plain String.compareTo orders by character code, so "#" (35) sorts before every
            // uppercase letter (65 and up).
            return s.compareTo(s2);
        }

        @Override
        protected int itemCompare(RematchCandidate friend, RematchCandidate friend2) {
            // Case-sensitive: "Zed" sorts before "apple" because 'Z' (90) is below 'a' (97).
            return friend.getName().compareTo(friend2.getName());
        }
    };

    private ItemAwareOnItemClickListener<RematchCandidate> startGameListener = new ItemAwareOnItemClickListener<RematchCandidate>() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id, RematchCandidate item) {
            // Creates a game against the tapped candidate's id and, once the game id arrives,
            // opens the game screen with that id.
            GameManager.createGame(item.getRenviFenId(), Enums.StartContext.Friend, new LoadGameListener() {
                @Override
                public void onGame(String gameId) {
                    startActivity(new Intents.Builder("game.VIEW")
                            .add("game.id", gameId)
                            .toIntent());
                }

                @Override
                public void onFailure(FailureReason failureReason) {

                }
            });
        }
    };

    private ItemAwareOnItemLongClickListener<RematchCandidate> deleteContactListener = new ItemAwareOnItemLongClickListener<RematchCandidate>() {
        @Override

        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id, final RematchCandidate item) {
            // Ask the user to confirm the removal
            new AlertDialogBuilder(view.getContext())
                    .setTitle(R.string.dialog_delete_contact_title)
                    .setMessage(Res.phrase(R.string.dialog_delete_contact_message)
                            .put("name", item.getName())
                            .format())
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // The row is removed before the server call so the list updates at
                            // once; the handler below puts it back if the call fails.
                            displayedList.remove(item);
                            adapter.notifyDataSetChanged();

                            RemoveBuddyDeleteRequest removeBuddyDeleteRequest = new RemoveBuddyDeleteRequest(item.getRenviFenId());
                            APIAsyncClient.run(removeBuddyDeleteRequest.toAPIRequest(), new AsyncHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, String jsonData) {
                                    onCallFailed();
                                }

                                // Shared by the failure and error paths; the item is appended to
                                // the end of displayedList, not restored to its old index.
                                public void onCallFailed() {
                                    SafeToast.show(R.string.dialog_delete_contact_failed, Toast.LENGTH_SHORT);
                                    displayedList.add(item);
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onError(Throwable t) {
                                    onCallFailed();
                                }

                                @Override
                                public void onSuccess(int statusCode, String content) {
                                    SafeToast.showShort(Res.phrase(R.string.dialog_delete_contact_succeeded)
                                            .put("name", item.getName())
                                            .format());
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.cancel, null).show();
            // Returning true consumes the long press, so no normal item click follows it.
            return true;
        }
    };

}
