/*
 * Lists friends the player could challenge again. onCreate fills the adapter from locally stored
 * friend records through buildCandidates, wires item clicks, then asks the server for the game
 * list through CandidatesCallback. loadRematchList sends a rematch request for one opponent. Both
 * requests show the shared progress dialog, which hideLoading and onPause take down.
 */
package com.renvifen.generic;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;

import com.renvifen.analytics.EventTracker;
import com.renvifen.analytics.RequestHelper;
import com.renvifen.dice.FriendRecord;
import com.renvifen.dice.R;
import com.renvifen.dice.data.FriendRepository;
import com.renvifen.dice.api.ApiClient;
import com.renvifen.dice.api.ApiRequest;
import com.renvifen.dice.api.GameFilter;
import com.renvifen.dice.api.RematchCandidate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RematchActivity extends BaseActivity {
	static String logTag = "com.renvifen.generic.RematchActivity";
	private SessionStore session;
	RequestHelper requestHelper = new RequestHelper();
	FriendRepository gameRepository;
	CandidateAdapter candidateAdapter;
	List<RematchCandidate> candidates = new ArrayList<RematchCandidate>();
	/**
	 * Maps each opponent id to the game ids shared with that player, each mapped to whether it is
	 * the current user's turn. buildCandidates fills this map but does not clear it, so entries
	 * from earlier calls remain.
	 */
	Map<Long, Map<String, Boolean>> currentGamesByUser = new HashMap<Long, Map<String, Boolean>>();
	private ProgressDialog progressDialog;
	private ListView listView;

	/**
	 * Records the start in analytics, shows the dialog, then sends the rematch-list request for
	 * this opponent.
	 */
	private void loadRematchList(long opponentId) {
	    ApiRequest command = ApiRequest.rematchRequest(this, false, true, opponentId, GameFilter.RematchList);
		EventTracker.track("NEW_rematch_started");
	    showLoading();
	    ApiClient.execute(RematchActivity.this, command, new RematchListCallback(this));
	}

	private void loadCandidates() {
	    showLoading();
		ApiClient.execute(RematchActivity.this, ApiRequest.gamesRequest(RematchActivity.this),
				new CandidatesCallback(this));
	}

	private void showLoading() {
		progressDialog.setMessage("Loading");
		progressDialog.show();
	}

	final void hideLoading() {
		progressDialog.hide();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameRepository = new FriendRepository(this);
		progressDialog = new ProgressDialog(this);
		session = new SessionStore(this);
		candidateAdapter = new CandidateAdapter(this, this);
		setContentView(R.layout.rematch);
		listView = (ListView) findViewById(R.id.rematchList);
		// Candidates are built from stored records before the adapter is attached, so the list
		// shows local data while loadCandidates waits on the server.
		buildCandidates();
		listView.setAdapter(candidateAdapter);

		listView.setOnItemClickListener(new CandidateClickListener(this));

		loadCandidates();
	}

	/**
	 * Keeps only records where isInGame is false and getGame is null, and makes a candidate of the
	 * other user in each. Two records with opponent 42, game g1 on the user's turn and g2 not,
	 * give currentGamesByUser {42: {g1: true, g2: false}}. If the two candidates compare equal,
	 * they become one list entry holding both games.
	 */
	private void buildCandidates() {
		List<FriendRecord> allFriends = gameRepository.getFriends(false);
		candidates.clear();
		for (FriendRecord friend : allFriends) {
			if (!friend.isInGame() && friend.getGame() == null) {
				// The session user id must parse as a long. It decides which side of each record
				// is the opponent.
				long userId = Long.parseLong(session.getUserId());
				long opponentId = friend.getOpponentId(userId);
				Map<String, Boolean> gamesWithCandidate;
				if (currentGamesByUser.containsKey(opponentId)) {
					gamesWithCandidate = currentGamesByUser.get(opponentId);
				} else {
					gamesWithCandidate = new HashMap<String, Boolean>();
				}
				gamesWithCandidate.put(friend.getGameId(),
						friend.isMyTurn(userId));
				currentGamesByUser.put(opponentId, gamesWithCandidate);
				RematchCandidate candidate = null;
				// Whichever user is not the current one becomes the candidate.
				if (friend.getFirstUser().getUserId() == userId) {
					candidate = new RematchCandidate(friend.getSecondUser());
				} else {
					candidate = new RematchCandidate(friend.getFirstUser());
				}
				// Matching depends on RematchCandidate equality. Candidates already in the
				// list get the extra game; new ones are added with this game.
				int indexOf = candidates.indexOf(candidate);
				if (indexOf > -1) {
					candidates.get(indexOf).addCurrentGame(friend.getGameId(),
							friend.isMyTurn(userId));
				} else {
					candidate.addCurrentGame(friend.getGameId(), friend.isMyTurn(userId));
					candidates.add(candidate);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
	}

	@Override
	public void onPause(){
		// The dialog is dismissed, not just hidden, before the activity pauses.
		if(progressDialog!= null){
			progressDialog.dismiss();
		}
		super.onPause();
	}
	
}
