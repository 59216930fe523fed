/*
 * Lets the user view, add to and remove from their block list through asynchronous API calls.
 * onCreateView inflates the layout and finds its views, then onRootCreated wires the adapter and
 * listeners and fetches the list. Names to block come from the editor action, the search button or
 * the options-menu SearchView, and all of them go through blockUser; a long press on a row deletes
 * that entry. Successful add and delete responses reload the list, and the list handler fills the
 * adapter and redraws it. Each request shows the spinner, and each handler path either hides it or
 * starts a reload whose handler hides it.
 */
package com.renvifen.core.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Res;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.DefaultHttpResponseHandler;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.login.validators.UsernameValidator;
import com.renvifen.core.settings.api.BlockListAddRequest;
import com.renvifen.core.settings.api.BlockListAddResponseDto;
import com.renvifen.core.settings.api.BlockListDeleteRequest;
import com.renvifen.core.settings.api.BlockListItem;
import com.renvifen.core.settings.api.BlockListRequest;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.dice.free.R;

import java.util.ArrayList;

public class BlockedUsersFragment extends BaseFragment {
    private ImageButton searchButton;
    private EditText username;
    private ListView blockedList;
    private BlockListAdapter adapter;
    /**
     * One static validator is shared by all fragment instances, and blockUser checks every name
     * against it before any request is sent.
     */
    private static UsernameValidator usernameValidator = new UsernameValidator();
    /**
     * Every outcome hides the spinner that the request showed. It writes to adapter, which is safe
     * only because the first list request starts in onRootCreated after the adapter is created.
     */
    private TypedAsyncHttpResponseHandler<ArrayList<BlockListItem>> blockListResponseHandler = new TypedAsyncHttpResponseHandler<ArrayList<BlockListItem>>(new TypeToken<APIResponse<ArrayList<BlockListItem>>>() {
    }) {
        @Override
        public void onSuccess(APIResponse<ArrayList<BlockListItem>> response) {
            adapter.setBlockedUsers(response.getData());
            adapter.notifyDataSetChanged();
            hideSpinner();
        }

        @Override
        public void onFailure(APIResponse response) {
            hideSpinner();
        }

        @Override
        public void onError(Throwable throwable) {
            hideSpinner();
        }
    };
    private TypedAsyncHttpResponseHandler<BlockListAddResponseDto> blockListAddResponseHandler = new TypedAsyncHttpResponseHandler<BlockListAddResponseDto>(new TypeToken<APIResponse<BlockListAddResponseDto>>() {
    }) {
        @Override
        public void onSuccess(APIResponse<BlockListAddResponseDto> content) {
            // The spinner is not hidden here: loadBlockList shows it again and the list handler
            // hides it once the refreshed list arrives. The search box is then emptied.
            loadBlockList();
            username.setText("");
            // The toast's username placeholder is filled from the name in the server response, not
            // from the typed text.
            SafeToast.showShort(Res.phrase(R.string.block_users_user_blocked_toast).
                    put("username", content.getData().getName()).
                    format());
        }

        @Override
        public void onFailure(APIResponse<BlockListAddResponseDto> response) {
            hideSpinner();
            // On failure the server's own error message is shown to the user.
            SafeToast.show(response.getErrorMessage(), Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(Throwable throwable) {
            hideSpinner();
        }
    };
    /**
     * This handler works on the raw status and body; the body is ignored, and success just reloads
     * the list.
     */
    private TypedAsyncHttpResponseHandler blockListDeleteResponseHandler = new DefaultHttpResponseHandler() {
        @Override
        public void onSuccess(int httpStatus, String content) {
            loadBlockList();
        }

        @Override
        public void onFailure(int httpStatus, String content) {
            hideSpinner();
        }

        @Override
        public void onError(Throwable throwable) {
            hideSpinner();
        }
    };

    private View.OnClickListener searchButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BlockedUsersFragment.this.blockUser(username.getText().toString());
        }
    };
    private AdapterView.OnItemLongClickListener blockedListLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            // getItem returns null when the list is empty, because the single placeholder row
            // stands for that state, so the null check keeps a delete from being sent for it.
            BlockListItem user = (BlockListItem) adapter.getItem(position);
            if (user != null) {
                BlockListDeleteRequest request = new BlockListDeleteRequest(Preferences.getInstance().getUserId(), user.getId());
                APIAsyncClient.run(request.toAPIRequest(), blockListDeleteResponseHandler);
                showSpinner();
            }
            // Returning false reports the long click as not consumed.
            return false;
        }
    };

    @Override
    public void onRootCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so blockedList is already bound.
        adapter = new BlockListAdapter(getActivity());
        blockedList.setAdapter(adapter);
        blockedList.setOnItemLongClickListener(blockedListLongClickListener);

        username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // A null keyEvent comes from an IME action button. Otherwise 0 is
                // KeyEvent.ACTION_DOWN, so a hardware Enter blocks once, on key up, instead of on
                // both down and up. Returning true consumes every editor action.
                if (keyEvent == null || keyEvent.getAction() != 0) {
                    blockUser(username.getText().toString());
                }
                return true;
            }
        });

        searchButton.setOnClickListener(searchButtonListener);

        // The first load runs only after the adapter is attached, since the list handler writes
        // into it.
        loadBlockList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu never runs and the SearchView path does not exist.
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.fragment_block_user, container, false);
        blockedList = (ListView) root.findViewById(R.id.blockedList);
        searchButton = (ImageButton) root.findViewById(R.id.searchButton);
        username = (EditText) root.findViewById(R.id.userSearchBox);

        // The inline search layout is made visible only on large tablets. Elsewhere it keeps the
        // visibility set in the layout, and the menu SearchView offers the same action.
        if(Config.isLargeTablet()){
            root.findViewById(R.id.searchLayout).setVisibility(View.VISIBLE);
        }

        return root;
    }

    private void blockUser(String buddyName) {
        // An invalid name only shows a toast: no request is sent and no spinner is shown.
        if (!usernameValidator.isValid(buddyName)) {
            SafeToast.show(R.string.error_invalid_username, Toast.LENGTH_SHORT);
        } else {
            BlockListAddRequest request = new BlockListAddRequest(Preferences.getInstance().getUserId(), buddyName);
            APIAsyncClient.run(request.toAPIRequest(), blockListAddResponseHandler);
            showSpinner();
        }
    }

    private void loadBlockList() {
        // The spinner is shown before the request, so the handler's hide always comes after it.
        showSpinner();
        BlockListRequest request = new BlockListRequest(Preferences.getInstance().getUserId());
        APIAsyncClient.run(request.toAPIRequest(), blockListResponseHandler);
    }

    /**
     * Shows one row per blocked user, or a single placeholder row when the list is empty.
     */
    private class BlockListAdapter extends BaseAdapter {
        private ArrayList<BlockListItem> blockedUsers = new ArrayList<BlockListItem>();
        private final LayoutInflater inflater;

        public BlockListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setBlockedUsers(ArrayList<BlockListItem> blockedUsers) {
            // This swaps in the caller's list without copying it. The caller must call
            // notifyDataSetChanged, as the list handler does.
            this.blockedUsers = blockedUsers;
        }

        @Override
        public int getCount() {
            // An empty list still reports one row for the placeholder: 0 users gives a count of 1,
            // while 3 users gives 3.
            return blockedUsers.isEmpty() ? 1 : blockedUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return blockedUsers.isEmpty() ? null : blockedUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row id is 0. Deletion reads the id from the item itself, not from this value.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The placeholder returns IGNORE_ITEM_VIEW_TYPE, so ListView never recycles it into a
            // user row. User rows share type 0 and come back here as convertView.
            return blockedUsers.isEmpty() ? Adapter.IGNORE_ITEM_VIEW_TYPE : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View root;
            if (blockedUsers.isEmpty()) {
                // The empty-state view is inflated fresh on each call and ignores convertView.
                root = inflater.inflate(R.layout.fragment_block_user_empty, parent, false);
            } else {
                if (convertView == null) {
                    // User rows reuse the invite-contact row layout, which is inflated only when
                    // no recycled view is passed in.
                    convertView = inflater.inflate(R.layout.fragment_invite_contact, parent, false);
                }

                // The extra text is set to empty on every bind, so that line of the reused layout
                // stays blank for blocked users.
                BlockListItem user = blockedUsers.get(position);
                ((TextView) convertView.findViewById(R.id.nameText)).setText(user.getName());
                ((TextView) convertView.findViewById(R.id.extraText)).setText("");
                ImageView avatar = (ImageView) convertView.findViewById(R.id.profilePicture);
                // A new avatar drawable is built on each bind from the small picture URL, the user
                // id and the vanity frame equipped for that same id.
                AvatarDrawable avatarDrawable = new AvatarDrawable.Builder(avatar.getContext(), false).
                        withAvatarImageUri(user.getPictureUrlSmall()).
                        withPlayerId(user.getId()).
                        withVanityItem(VanityItemManager.getInstance().getEquippedVanityItemForUserId(user.getId(), VanityDomain.VanityFrames)).
                        build();
                avatar.setImageDrawable(avatarDrawable);
                root = convertView;
            }
            return root;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.blocked_users_menu, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchItem = (SearchView) item.getActionView();
        // The hint is read from the activity, so this requires the fragment to be attached.
        searchItem.setQueryHint(getActivity().getString(R.string.username));
        searchItem.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // A submitted query goes through the same validation as the other entry paths. The
                // query is then cleared with submit set to false, so clearing it does not submit
                // an empty name. Returning true stops the SearchView's default submit handling.
                blockUser(s);
                searchItem.setQuery("", false);
                item.collapseActionView();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false leaves text changes to the SearchView's default behaviour;
                // nothing is searched as the user types.
                return false;
            }
        });


        // Super is called after this fragment's menu items have been inflated.
        super.onCreateOptionsMenu(menu, inflater);
    }
}
