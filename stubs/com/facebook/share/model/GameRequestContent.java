// Stand-in for the Facebook Android SDK (not served here): only the members this app calls.
package com.facebook.share.model;

/**
 * Holds only title, message, action type and a recipient string; the SDK's content also carries
 * fields such as data, object id, filters and suggestions.
 */
public final class GameRequestContent {
    public enum ActionType {
        SEND,
        ASKFOR,
        TURN
    }

    private final String title;
    private final String message;
    private final ActionType actionType;
    private final String to;

    private GameRequestContent(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.actionType = builder.actionType;
        this.to = builder.to;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getTo() {
        return to;
    }

    public static class Builder {
        private String title;
        private String message;
        private ActionType actionType;
        private String to;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
