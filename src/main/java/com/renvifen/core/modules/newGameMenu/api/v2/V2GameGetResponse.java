/*
 * Holds the data returned for one game fetch: a DiceGame, its list of Message objects, bonus roll
 * and message counts, and an optional projected score and prompt, each with a plain getter and
 * setter. Game and messages start null and the ints start at zero; the constructor sets
 * projectedScore and prompt to null explicitly.
 */
package com.renvifen.core.modules.newGameMenu.api.v2;

import java.util.ArrayList;

public class V2GameGetResponse {

    private DiceGame game;
    private ArrayList<Message> messages;
    private int bonusRollCount;
    private int messageCount;
    /**
     * Boxed so that null can mean no projected score, where an int would read as 0.
     */
    private Integer projectedScore;
    private String prompt;

    public V2GameGetResponse() {
        this.projectedScore = null;
        this.prompt = null;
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
