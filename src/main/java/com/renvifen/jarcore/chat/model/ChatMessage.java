/*
 * Holds one chat message, either from a player or from the system, and converts it into the form
 * sent across the bridge. getText returns a player's text as it is, but rewrites system text of
 * the form "X beat Y, A to B" into a localized phrase. CHAT_MESSAGE_BRIDGE_CHAT_MESSAGE_FUNCTION
 * reads getText, and MULTIBYTE_STRIPPING_FUNCTION removes every UTF-16 surrogate char from that
 * text before it is sent. equals and hashCode go by messageId, while compareTo orders messages by
 * createdDate.
 */
package com.renvifen.jarcore.chat.model;

import com.cydero.functional.Endomorphism;
import com.cydero.functional.Function;
import com.renvifen.core.Res;
import com.renvifen.dice.free.R;

import java.io.Serializable;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A message in the chat window.
 *
 * A chat message is either from a certain player or it is a system message.
 */

public class ChatMessage implements Serializable, Comparable<ChatMessage> {

    private static final String TAG = ChatMessage.class.getCanonicalName();

    /**
     * Implemented by response objects that can produce a ChatMessage.
     */
    public interface Builder {
        ChatMessage build();
    }

    private String text;
    private boolean isSystem;
    private Date createdDate;
    /**
     * Stays -1 until setFromPlayerId is called. BridgeChatMessage sends it as its decimal string,
     * for example "-1".
     */
    private long fromPlayerId = -1;
    private String messageId;
    private boolean isDelimiter;

    public Date getCreatedDate() {
        return createdDate;
    }

    public long getFromPlayerId() {
        return fromPlayerId;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getText() {
        if (!this.isSystem) {
            return this.text;
        } else {
            // allow translation of this system message
            Pattern pattern = Pattern.compile("([^ ]+) beat ([^,]+), ([0-9]+) to ([0-9]+)");
            // matches() needs the whole text to fit the pattern, not just part of it. "alice beat
            // bob, 21 to 15" gives the groups alice, bob, 21 and 15. Group 1 stops at the first
            // space, so "alice smith beat bob, 2 to 1" does not match and is returned unchanged.
            Matcher matcher = pattern.matcher(this.text);
            if (matcher.matches()) {
                String playerOne = matcher.group(1);
                String playerTwo = matcher.group(2);
                String scoreOne = matcher.group(3);
                String scoreTwo = matcher.group(4);
                // The four groups fill the named placeholders of the fragment_chat_x_beat_x_x_to_x
                // string resource, so the wording follows the device language.
                String localizedText = Res.phrase(R.string.fragment_chat_x_beat_x_x_to_x)
                    .putOptional("player_one", playerOne)
                    .putOptional("player_two", playerTwo)
                    .putOptional("score_one", scoreOne)
                    .putOptional("score_two", scoreTwo)
                    .format()
                    .toString();
                return localizedText;
            } else {
                return this.text;
            }
        }
    }

    public boolean isDelimiter() {
        return isDelimiter;
    }

    public void setDelimiter(boolean delimiter) {
        isDelimiter = delimiter;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setFromPlayerId(long fromPlayerId) {
        this.fromPlayerId = fromPlayerId;
    }

    public void setSystem(boolean isSystem) {
        this.isSystem = isSystem;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        // Object.equals tests identity, so the same instance counts as equal even when its
        // messageId is null.
        if (super.equals(o)) {
            return true;
        } else if (o == null || !(o instanceof ChatMessage)) {
            return false;
        } else {
            ChatMessage other = (ChatMessage)o;
            // Two distinct messages whose messageIds are null are never equal, not even to each
            // other.
            return this.messageId != null && this.messageId.equals(other.messageId);
        }
    }

    @Override
    public int compareTo(ChatMessage another) {
        if (another == null) {
            return -1;
        }
        // Orders messages oldest first by createdDate. A null argument returns -1, so null sorts
        // after this message.
        return createdDate.compareTo(another.createdDate);
    }

    @Override
    public int hashCode() {
        // Must agree with equals(), which compares messageIds only.
        return messageId != null ? messageId.hashCode() : 0;
    }

    /**
     * Function to convert ChatMessage -> BridgeChatMessage
     * Characters that are encoded as two UTF-16 characters are removed from the text.
     */
    public static final Function<ChatMessage, BridgeChatMessage> CHAT_MESSAGE_BRIDGE_CHAT_MESSAGE_FUNCTION =
            new Function<ChatMessage, BridgeChatMessage>() {
        @Override
        public BridgeChatMessage evaluate(ChatMessage message) {
            // Reads getText rather than the raw field, so a matching system message crosses the
            // bridge already localized.
            return new BridgeChatMessage(message.getFromPlayerId(), MULTIBYTE_STRIPPING_FUNCTION.evaluate(message.getText()), message.isSystem());
        }
    };

    private static final Endomorphism<String> MULTIBYTE_STRIPPING_FUNCTION = new Endomorphism<String>() {
        @Override
        public String evaluate(String input) {
            StringBuilder output = new StringBuilder(input.length());
            for (char c : input.toCharArray()) {
                // On its own, a surrogate char is neither a letter or digit nor whitespace, so
                // only the last test decides. Every high or low surrogate is dropped and every
                // other char is kept, so "hi " followed by an emoji becomes "hi ".
                if (Character.isLetterOrDigit(c) || Character.isWhitespace(c) || (!Character.isHighSurrogate(c) && !Character.isLowSurrogate(c))) {
                    output.append(c);
                }
            }
            return output.toString();
        }
    };
}
