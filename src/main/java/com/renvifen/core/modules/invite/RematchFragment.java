/*
 * Shows a list of rematch candidates fetched from the server, and lets the user start a game with
 * one by tapping it or remove one by long-pressing it. onCreateView binds the views first.
 * onViewCreated then wires the adapter and listeners, builds a per-opponent map of active games
 * from the local database, and only after that sends the buddies request, so each candidate in the
 * response can be given its games. A tap creates a game through CreateGameDataSource, whose
 * listener callbacks hide the spinner again. One candidate list is shared by the adapter, the
 * response handler and both row listeners.
 */
package com.renvifen.core.modules.invite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.home.api.v2.DiceGameSummary;
import com.renvifen.core.modules.invite.api.v3.GetBuddiesRequest;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.RematchCandidate;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.newGameMenu.api.v3.RemoveBuddyDeleteRequest;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RematchFragment extends BaseFragment implements CreateGameDataSource.GameCreateListener
{
    private ContactAdapter adapter;
    private RelativeLayout rematchEmpty;
    private ListView rematchList;
    private TextView rematchEmptyText;
    private ProgressBar rematchEmptyProgress;
    /**
     * Backing list for the adapter. The row listeners index into it with the position the ListView
     * reports, so it must stay in the same order as the adapter shows it.
     */
    private ArrayList<Contact> rematchCandidates = new ArrayList<Contact>();
    /**
     * Maps an opponent's user id to that opponent's active games, each game id mapped to whether
     * it is the current user's turn. prefetchLocal fills it before the network request is sent.
     */
    private Map<Long, Map<String, Boolean>> currentGames = new HashMap<Long, Map<String, Boolean>>();
    private TypedAsyncHttpResponseHandler<ArrayList<RematchCandidate>> candidateResponseHandler = new TypedAsyncHttpResponseHandler<ArrayList<RematchCandidate>>(
            new TypeToken<APIResponse<ArrayList<RematchCandidate>>>() {
            })
    {
        @Override
        public void onSuccess(APIResponse<ArrayList<RematchCandidate>> content)
        {
            // Every candidate is looked up in currentGames, so an opponent with no matching local
            // game gets null as its current games.
            for (RematchCandidate candidate : content.getData())
            {
                rematchCandidates.add(candidate);
                candidate.setCurrentGames(currentGames.get(candidate.getUserId()));
            }
            // The progress bar is swapped for the empty text on the UI thread. If the fragment no
            // longer has an activity, the handler returns before refreshing the adapter.
            try
            {
                getCheckedActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        rematchEmptyProgress.setVisibility(View.GONE);
                        rematchEmptyText.setVisibility(View.VISIBLE);
                    }
                });
            }
            catch (FragmentException e)
            {
                return;
            }
            adapter.notifyDataSetChanged();
        }
    };

    private AdapterView.OnItemClickListener rematchCandidateListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            // The cast holds because entries enter this list only from the response handler, or
            // from a failed removal that re-adds an entry taken from the same list.
            RematchCandidate rematchCandidate = (RematchCandidate) rematchCandidates.get(i);
            // The spinner stays up until one of the GameCreateListener callbacks below hides it.
            showSpinner();
            CreateGameDataSource.createGame(rematchCandidate.getUserId(), true, RematchFragment.this,
                                            Enums.StartContext.RematchList);
        }
    };

    private AdapterView.OnItemLongClickListener deleteCandidateListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(adapterView.getContext());
            builder.setTitle(getString(R.string.rematch_confirm_x, rematchCandidates.get(i).getName()));
            builder.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int buttonIndex)
                {
                    // The row is removed before the server answers. i is the position captured at
                    // the long press, so the list must not have changed while the dialog was open.
                    final Contact removedContact = rematchCandidates.remove(i);
                    adapter.notifyDataSetChanged();
                    RemoveBuddyDeleteRequest removeBuddyDeleteRequest = new RemoveBuddyDeleteRequest(
                            removedContact.getUserId());
                    APIAsyncClient.run(removeBuddyDeleteRequest.toAPIRequest(), new AsyncHttpResponseHandler()
                    {
                        @Override
                        public void onSuccess(int statusCode, String content)
                        {
                            Toast.makeText(Application.getContext(), R.string.rematch_removed, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(Throwable error, String content)
                        {
                            Toast.makeText(Application.getContext(), R.string.rematch_remove_failed, Toast.LENGTH_SHORT).show();
                            // On failure the contact is appended at the end of the list, not
                            // restored to its old position.
                            rematchCandidates.add(removedContact);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                }
            });
            builder.show();
            // Returning true consumes the long press, so the normal item click does not also fire.
            return true;
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // While the candidate list is empty, the ListView shows the progress and empty-text
        // container instead.
        rematchList.setEmptyView(rematchEmpty);
        adapter = new ContactAdapter(rematchCandidates, ContactAdapter.Type.STATIC);
        rematchList.setAdapter(adapter);
        rematchList.setOnItemClickListener(rematchCandidateListener);
        rematchList.setOnItemLongClickListener(deleteCandidateListener);
        // The progress bar stays visible until the first successful response hides it.
        rematchEmptyProgress.setVisibility(View.VISIBLE);
        // This runs synchronously before the asynchronous request starts, so currentGames is
        // complete when candidates arrive.
        prefetchLocal();
        GetBuddiesRequest request = new GetBuddiesRequest();
        APIAsyncClient.run(request.toAPIRequest(), candidateResponseHandler);
    }

    /**
     * New intents are ignored, and the list is not reloaded.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.invite_rematch_fragment, container, false);
        rematchList = (ListView) root.findViewById(R.id.rematchList);
        rematchEmpty = (RelativeLayout) root.findViewById(R.id.rematchEmpty);
        rematchEmptyText = (TextView) root.findViewById(R.id.rematchEmptyText);
        rematchEmptyProgress = (ProgressBar) root.findViewById(R.id.rematchEmptyProgress);
        return root;
    }

    /**
     * Reads every locally stored game summary and records, for each opponent, the ids of their
     * non-local games with status code 3 and whose turn each one is.
     */
    private void prefetchLocal()
    {
        Preferences prefs = Preferences.getInstance();
        ArrayList<GenericGameSummary> games = new ArrayList<GenericGameSummary>();
        // API version 2 reads dice game summaries and any other version reads the game table. A
        // SQLException in either case leaves games empty and currentGames unchanged.
        if (Config.API_VERSION == 2)
        {
            Dao<DiceGameSummary, Long> diceGameSummaryDao = Application.getHelper().getDiceGameSummaryDao();
            try
            {
                List<DiceGameSummary> tempGames = diceGameSummaryDao.queryForAll();
                for (DiceGameSummary game : tempGames)
                {
                    games.add(game);
                }
            }
            catch (SQLException e)
            {
            }
        }
        else
        {
            Dao<Game, Long> gameDao = Application.getHelper().getGameDao();
            try
            {
                List<Game> tempGames = gameDao.queryForAll();
                for (Game game : tempGames)
                {
                    games.add(game);
                }
            }
            catch (SQLException e)
            {
            }
        }
        for (GenericGameSummary s : games)
        {
            if (!s.isLocal() && s.getStatus() == 3)
            {
                long userId = prefs.getUserId();
                long opponentId = s.getOpponentUserId(userId);
                Map<String, Boolean> states;
                // An existing inner map is reused so that several games against the same opponent
                // build up together. For example, games g1 (your turn) and g2 (not your turn)
                // against user 42 give {42: {g1: true, g2: false}}.
                if (currentGames.containsKey(opponentId))
                {
                    states = currentGames.get(opponentId);
                }
                else
                {
                    states = new HashMap<String, Boolean>();
                }
                states.put(s.getGameId(), s.isReallyYourTurn(userId));
                currentGames.put(opponentId, states);
            }
        }
    }

    @Override
    public void onUserNotFound()
    {
        hideSpinner();
    }

    @Override
    public void onDuplicate()
    {
        hideSpinner();
    }

    /**
     * Opens the game view for the new game id, then finishes the host activity. If the fragment
     * has lost its activity, the finish step is skipped.
     */
    @Override
    public void onGameCreated(String gameId)
    {
        hideSpinner();

        Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
        gameIntent.add("game.id", gameId);
        startActivity(gameIntent.toIntent(), true);
        try
        {
            getCheckedActivity().finish();
        }
        catch (BaseFragment.FragmentException e)
        {
        }
    }

    @Override
    public void onWaitingForOpponent()
    {
        hideSpinner();
    }

    /**
     * Chooses where back navigates from the host intent's return.action extra: 100 goes to the
     * home view, 1 returns false without navigating, and a missing or other value goes to the new
     * game menu.
     */
    @Override
    public boolean onBackPressed()
    {
        String backAction = "newGameMenu.VIEW";

        Activity activity = getActivity();
        if (activity != null)
        {
            Intent intent = activity.getIntent();

            if (intent != null && intent.getIntExtra("return.action", 0) == 100)
            {
                backAction = "home.VIEW";
            }
            else if (intent != null && intent.getIntExtra("return.action", 0) == 1)
            {
                // Returning false reports the back press as not handled here.
                return false;
            }
        }

        Intents.Builder newGameMenuIntent = new Intents.Builder(backAction);
        startActivity(newGameMenuIntent.toIntent());
        getActivity().finish();
        // The slide transition is set right after finish so it applies to this exit.
        getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
        return true;
    }
}
