/*
 * Carries the data returned for one game: the game, its messages, the bonus-roll and message
 * counts, and an optional projected score and prompt. It is a plain holder with no checks, filled
 * through its setters or by a deserializer.
 */
package com.renvifen.core.modules.game.api.v2;

import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.modules.newGameMenu.api.v2.Message;

import java.util.ArrayList;

public class V2GameGetResponse {

    private DiceGame game;
    /**
     * Both counts are primitives, so they read 0 until they are set.
     */
    private int bonusRollCount;
    private int messageCount;
    /**
     * Stays null until set, and the getter hands out this same list, so edits made through it
     * change the response.
     */
    private ArrayList<Message> messages;
    /**
     * These are boxed or nullable, so null can mean no value was given, apart from a real 0 or an
     * empty string.
     */
    private Integer projectedScore = null;
    private String prompt = null;

    public V2GameGetResponse() {
    }

    public DiceGame getGame() {
        return game;
    }

    public void setGame(DiceGame game) {
        this.game = game;
    }

    public ArrayList<Message> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<Message> messages) {
        this.messages = messages;
    }

    public int getBonusRollCount() {
        return bonusRollCount;
    }

    public void setBonusRollCount(int bonusRollCount) {
        this.bonusRollCount = bonusRollCount;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public Integer getProjectedScore() {
        return projectedScore;
    }

    public void setProjectedScore(Integer projectedScore) {
        this.projectedScore = projectedScore;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }
}
