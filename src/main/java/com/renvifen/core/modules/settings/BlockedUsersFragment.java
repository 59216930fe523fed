/*
 * Lists the users the current user has blocked, lets them block a user by name, and unblocks one
 * on a long press. onCreateView inflates the layout and looks up the list, button and search box.
 * onViewCreated, which runs after it, needs those views to attach the adapter and listeners and to
 * start the first load. A block or unblock request reloads the list when it succeeds. The list
 * response then fills the adapter and hides the spinner that was shown when the request started.
 */
package com.renvifen.core.modules.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.login.validators.UsernameValidator;
import com.renvifen.core.modules.settings.api.BlockListAddRequest;
import com.renvifen.core.modules.settings.api.BlockListDeleteRequest;
import com.renvifen.core.settings.api.BlockListItem;
import com.renvifen.core.modules.settings.api.BlockListRequest;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.widgets.FontTextView;

import java.util.ArrayList;

public class BlockedUsersFragment extends BaseFragment {

	private ListView blockedList;
	private ImageButton searchButton;
	private BlockedUsersFragment.BlockListAdapter adapter;

	private EditText username;

	// A listener for when we receive a response to the blocked user request
	private TypedAsyncHttpResponseHandler<ArrayList<BlockListItem>> blockListResponseHandler = new TypedAsyncHttpResponseHandler<ArrayList<BlockListItem>>(new TypeToken<APIResponse<ArrayList<BlockListItem>>>(){}) {
		@Override
		public void onSuccess(APIResponse<ArrayList<BlockListItem>> content) {
			// The server's array replaces the adapter's list before the redraw; on failure the
			// previous list stays on screen.
			ArrayList<BlockListItem> data = content.getData();
			adapter.setBlockedUsers(data);
			adapter.notifyDataSetChanged();

			hideSpinner();
		}

		@Override
		public void onFailure(Throwable e, APIResponse<ArrayList<BlockListItem>> content) {
			hideSpinner();
		}
	};

	// A listener for when we receive a response after attempting to block a user
	private TypedAsyncHttpResponseHandler blockListAddResponseHandler = new TypedAsyncHttpResponseHandler(new TypeToken<APIResponse>(){}) {
		@Override
		public void onSuccess(APIResponse content) {
			// The spinner stays up because loadBlockList shows it again and the list handler hides
			// it when the reload ends. The search box is cleared only after a successful block, so
			// a name that failed stays editable.
			loadBlockList();

			username.setText("");
		}

		@Override
		public void onFailure(Throwable e, APIResponse content) {
			hideSpinner();
			// The base handler's failure handling still runs after the spinner is hidden; the
			// delete handler skips it.
			super.onFailure(e, content);
		}
	};

	// A listener for when we receive a response after attempting to unblock a user
	private TypedAsyncHttpResponseHandler blockListDeleteResponseHandler = new TypedAsyncHttpResponseHandler(new TypeToken<APIResponse>(){}) {
		@Override
		public void onSuccess(APIResponse content) {
			// An unblock only reloads; the removed row disappears when the new list arrives.
			loadBlockList();
		}

		@Override
		public void onFailure(Throwable e, APIResponse content) {
			hideSpinner();
		}
	};
	
	private View.OnClickListener searchButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			blockUser();
		}
	};
	
	private AdapterView.OnItemLongClickListener blockedListLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The row position picks the BlockListItem, and its id is sent with the current user's
			// id from prefs to remove that entry.
			BlockListItem buddy = (BlockListItem) adapter.getItem(position);
			BlockListDeleteRequest request = new BlockListDeleteRequest(prefs.getUserId(), buddy.getId());
			APIAsyncClient.run(request.toAPIRequest(), blockListDeleteResponseHandler);
			showSpinner();
			// Returning false marks the long press as not consumed.
			return false;
		}
	};


	/**
	 * Supplies rows for blockedList. It starts with an empty list so the view can be drawn before
	 * the first response.
	 */
	private class BlockListAdapter extends BaseAdapter {

		private final LayoutInflater inflater;
		private ArrayList<BlockListItem> blockedUsers = new ArrayList<BlockListItem>();

		public BlockListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setBlockedUsers(ArrayList<BlockListItem> aBlockedUsers){
			// The reference is replaced, not copied, so the caller must call notifyDataSetChanged
			// afterwards, as the list handler does.
			blockedUsers = aBlockedUsers;
		}

		@Override
		public int getCount() {
			return blockedUsers.size();
		}

		@Override
		public Object getItem(int index) {
			return blockedUsers.get(index);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are found by position, never by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused, and a new one is inflated only when none is offered.
			if (view == null) {
				view = inflater.inflate(R.layout.invite_contact, parent, false);
			}

			BlockListItem blockedUser = blockedUsers.get(position);
			FontTextView nameText = (FontTextView) view.findViewById(R.id.nameText);
			nameText.setText(blockedUser.getName());
			FontTextView extraText = (FontTextView) view.findViewById(R.id.extraText);
			// The invite_contact row layout is reused here. Its second text line is cleared each
			// time so a recycled row shows no leftover text.
			extraText.setText("");

			ImageView avatar = (ImageView) view.findViewById(R.id.profilePicture);
			Avatars.setAvatar(avatar, blockedUser.getPictureUrlSmall());

			return view;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getActivity supplies the inflater context. The views used below were found in
		// onCreateView, which runs before this method.
		adapter = new BlockListAdapter(getActivity());
		blockedList.setAdapter(adapter);
		blockedList.setOnItemLongClickListener(blockedListLongClickListener);
		
		username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A soft-keyboard action passes a null event, while a hardware Enter sends both a
                // down and an up event. Skipping ACTION_DOWN means Enter sends one block request,
                // not two. Returning true consumes every editor action.
                if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                    blockUser();
                }
                return true;
            }
        });
		
		searchButton.setOnClickListener(searchButtonListener);
		// The first load starts as soon as the view is ready.
		loadBlockList();
	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View blockedUsersView = inflater.inflate(R.layout.settings_blocked_user_fragment, container, false);

		blockedList = (ListView) blockedUsersView.findViewById(R.id.blockedList);
		searchButton = (ImageButton) blockedUsersView.findViewById(R.id.searchButton);
		username = (EditText) blockedUsersView.findViewById(R.id.userSearchBox);

		return blockedUsersView;
	}

	private void blockUser(){
		String userToBlock = username.getText().toString();
		// An invalid name shows a short toast and sends nothing, so the server only receives names
		// that UsernameValidator accepts.
		if(!new UsernameValidator().isValid(userToBlock)){
			SafeToast.show(R.string.invalid_username, Toast.LENGTH_SHORT);
			return;
		}
		BlockListAddRequest request = new BlockListAddRequest(prefs.getUserId(), userToBlock);
		APIAsyncClient.run(request.toAPIRequest(), blockListAddResponseHandler);
		// The spinner stays up until a response handler hides it, either directly or through the
		// reload.
		showSpinner();
	}

	private void loadBlockList() {
		// The spinner appears before the request goes out, and the list handler hides it on
		// success or failure.
		showSpinner();
		BlockListRequest request = new BlockListRequest(prefs.getUserId());
		APIAsyncClient.run(request.toAPIRequest(), blockListResponseHandler);
	}


}
