/*
 * Builds and sends chat requests for one game through a fluent builder: the with, after, before
 * and clear setters store state on the instance, and then getMessages, sendMessage, clearMessages
 * or markMessagesRead reads that state, builds a request object and runs it with APIAsyncClient.
 * Results arrive asynchronously through the registered MessagesListener or ClearListener, so the
 * listener must be set before the action is called. Loaded and sent messages are turned into
 * ChatMessage lists through V2MessagesGetResponseDto.build. Only the first element of the
 * opponents array is used as the other participant.
 */
package com.renvifen.jarcore.chat.datasource;

import com.android.internal.util.Predicate;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.DefaultHttpResponseHandler;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class MessagesDataSource {
    /**
     * Callback for getMessages and sendMessage; a failed HTTP response and a thrown error both end
     * in onFailure.
     */
    public interface MessagesListener {
        void onMessagesLoaded(List<ChatMessage> messages);
        void onFailure();
    }
    /**
     * Callback for clearMessages; onClear runs on a successful HTTP response, and onFailure runs
     * on a failed response or an error.
     */
    public interface ClearListener{
        void onClear();
        void onFailure();
    }

    private String gameId = null;
    /**
     * -1 means no user is set: getMessages then leaves out the sender filter, and clearMessages
     * throws.
     */
    private long userId = -1;
    private boolean clearUnread = false;
    /**
     * Only index 0 is read, so an empty array makes every action that uses it throw
     * ArrayIndexOutOfBoundsException.
     */
    private long[] opponents = null;
    /**
     * afterMessage and beforeMessage may not both be set for getMessages, and both must be unset
     * for sendMessage and clearMessages.
     */
    private ChatMessage afterMessage = null;
    private ChatMessage beforeMessage = null;
    private ChatMessage clearMessage = null;
    private String message = null;

    private MessagesListener messagesListener;
    private ClearListener clearListener;

    public MessagesDataSource withGameId(String gameId){
        this.gameId = gameId;
        return this;
    }

    public MessagesDataSource withUserId(long userId){
        this.userId = userId;
        return this;
    }

    public MessagesDataSource withClearUnread(){
        clearUnread = true;
        return this;
    }
    public MessagesDataSource withOpponents(long[] opponents){
        this.opponents = opponents;
        return this;
    }

    public MessagesDataSource after(ChatMessage message){
        afterMessage = message;
        return this;
    }
    public MessagesDataSource before(ChatMessage message){
        beforeMessage = message;
        return this;
    }
    public MessagesDataSource clear(ChatMessage message){
        clearMessage = message;
        return this;
    }

    public MessagesDataSource withMessage(String message){
        this.message = message;
        return this;
    }

    public MessagesDataSource withMessagesListener(MessagesListener listener){
        this.messagesListener = listener;
        return this;
    }

    public MessagesDataSource withClearListener(ClearListener clearListener){
        this.clearListener = clearListener;
        return this;
    }

    /**
     * Checks run synchronously and throw IllegalArgumentException if gameId or messagesListener is
     * missing or if both after and before are set. The listener is only called later, from the
     * async handler.
     */
    public MessagesDataSource getMessages(){
        if (gameId == null) {
            throw new IllegalArgumentException("set gameId");
        }
        if (this.messagesListener == null){
            throw new IllegalArgumentException("set messagesListener");
        }
        if (afterMessage != null && beforeMessage != null){
            throw new IllegalArgumentException("can't call both after() and before()");
        }

        V2MessagesGetRequestDto requestDto = new V2MessagesGetRequestDto(gameId);

        // Each optional filter is added only when set; for example, userId 42 and opponents {7}
        // add SenderUserId=42 and RecipientUserId=7 to the query.
        if(userId != -1){
            requestDto.withSenderUserId(userId);
        }
        if (opponents != null){
            requestDto.withRecipientUserId(opponents[0]);
        }
        if (afterMessage != null){
            requestDto.after(afterMessage);
        }
        if (beforeMessage != null){
            requestDto.before(beforeMessage);
        }


        APIRequest request = requestDto.toAPIRequest();


        // The anonymous TypeToken subclass keeps the full generic type at runtime, so the handler
        // can deserialize the list inside APIResponse.
        TypeToken<APIResponse<List<V2MessagesGetResponseDto>>> typeToken = new TypeToken<APIResponse<List<V2MessagesGetResponseDto>>>() {};
        TypedAsyncHttpResponseHandler<List<V2MessagesGetResponseDto>> handler = new TypedAsyncHttpResponseHandler<List<V2MessagesGetResponseDto>>(typeToken) {
            @Override
            public void onSuccess(int httpStatus, APIResponse<List<V2MessagesGetResponseDto>> content) {
                List<V2MessagesGetResponseDto> v2chatMessageList = content.getData();
                Timber.i("onSuccess: %s messages", v2chatMessageList.size());
                // The list is presized to the response length, and the loop keeps the server's
                // order of messages.
                List<ChatMessage> chatMessageList = new ArrayList<ChatMessage>(v2chatMessageList.size());
                for(V2MessagesGetResponseDto chatMessageV2 : v2chatMessageList){
                    chatMessageList.add(chatMessageV2.build());
                }
                messagesListener.onMessagesLoaded(chatMessageList);
            }

            @Override
            public void onFailure(APIResponse<List<V2MessagesGetResponseDto>> response) {
                messagesListener.onFailure();
            }

            @Override
            public void onError(Throwable throwable) {
                messagesListener.onFailure();
            }
        };

        APIAsyncClient.run(request, handler);

        return this;
    }
    /**
     * Unlike getMessages, unmet preconditions do not throw. Nothing is sent, and the listener's
     * onFailure is called if a listener exists. gameId, message, opponents and messagesListener
     * must be set, and after, before and clearListener must be unset.
     */
    public MessagesDataSource sendMessage(){
        if (this.gameId == null || this.message == null || this.opponents == null || this.afterMessage != null||
                this.beforeMessage != null || this.messagesListener == null || this.clearListener != null){
            if (messagesListener != null){
                messagesListener.onFailure();
            }
        } else {
            long opponent = opponents[0];
            APIRequest request = new V2MessagesPostRequestDto(this.gameId, opponent, this.message).toAPIRequest();
            TypeToken<APIResponse<V2MessagesGetResponseDto>> typeToken = new TypeToken<APIResponse<V2MessagesGetResponseDto>>() {};
            TypedAsyncHttpResponseHandler<V2MessagesGetResponseDto> handler = new TypedAsyncHttpResponseHandler<V2MessagesGetResponseDto>(typeToken) {
                @Override
                public void onSuccess(APIResponse<V2MessagesGetResponseDto> content) {

                    V2MessagesGetResponseDto response = content.getData();
                    // The server's response for the posted message is wrapped in a one-element
                    // list, so the same onMessagesLoaded callback serves both loading and sending.
                    List<ChatMessage> chatMessageList = new ArrayList<ChatMessage>(1);
                    chatMessageList.add(response.build());
                    messagesListener.onMessagesLoaded(chatMessageList);
                }

                @Override
                public void onFailure(APIResponse<V2MessagesGetResponseDto> response) {
                    messagesListener.onFailure();
                }

                @Override
                public void onError(Throwable throwable) {
                    messagesListener.onFailure();
                }
            };
            APIAsyncClient.run(request, handler);
        }
        return this;
    }
    /**
     * Needs clearListener, gameId, userId and opponents, and forbids after and before. Any
     * violation throws IllegalArgumentException before a request is made.
     */
    public MessagesDataSource clearMessages(){

        if (clearListener == null){
           throw new IllegalArgumentException("set clearListener");
        }

        // The handler is built before the checks below but is only used once all of them pass.
        TypedAsyncHttpResponseHandler<JsonElement> responseHandler = new DefaultHttpResponseHandler(){
            @Override
            public void onSuccess(int httpStatus, String content) {
                clearListener.onClear();
            }

            @Override
            public void onFailure(int httpStatus, String content) {
                clearListener.onFailure();
            }

            @Override
            public void onError(Throwable throwable) {
                clearListener.onFailure();
            }
        };
        if(this.gameId == null){
            throw new IllegalArgumentException("set gameId");
        }
        if(this.userId == -1){
            throw new IllegalArgumentException("set userId");
        }
        if(this.opponents == null){
            throw new IllegalArgumentException("set opponents");
        }
        if (this.afterMessage != null){
            throw new IllegalArgumentException("no after");
        }
        if (this.beforeMessage != null){
            throw new IllegalArgumentException("no before");
        }

        long opponent = opponents[0];
        // Sends a PUT with unread count 0 and a cutoff of the current time, formatted in UTC by
        // V2MessagesPutRequestDto.
        APIRequest request = new V2MessagesPutRequestDto(this.gameId, this.userId, opponent).setUnreadCount(0).setCutoff(new Date()).toAPIRequest();
        APIAsyncClient.run(request, responseHandler);
        return this;
    }

    /**
     * Reads every locally stored DiceGameSummary and, for each one whose opponent matches
     * opponents[0], sends a reset-unread POST for that game and userId. The shared
     * DefaultHttpResponseHandler.INSTANCE handles the responses, so no listener is notified.
     * opponents must be set or the predicate throws NullPointerException, and userId is not
     * checked here, so -1 would be sent as is.
     */
    public void markMessagesRead(){
        // Mark any messages from same opponent in different games as read
        List<DiceGameSummary> summaries = Application.getStorage().getAll(DiceGameSummary.class);
        List<DiceGameSummary> sameOpponent = FP.filter(new Predicate<DiceGameSummary>() {
            @Override
            public boolean apply(DiceGameSummary diceGameSummary) {
                return diceGameSummary.getOpponentUserId() == opponents[0];
            }
        }, summaries);

        for (DiceGameSummary summary : sameOpponent) {
            APIRequest v2request =  new V1MessagesClearUnreadRequestDto(summary.getGameId(), userId).toAPIRequest();
            APIAsyncClient.run(v2request, DefaultHttpResponseHandler.INSTANCE);
        }
    }
}
