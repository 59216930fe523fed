/*
 * Holds one progress report for a metric: the metric name, a quantity and an optional game id,
 * each marked @Expose for Gson. gameId stays null until setGameId is called.
 */
package com.renvifen.core.modules.achievements;

import com.google.gson.annotations.Expose;

public class ProgressDto {
    private static final String TAG = ProgressDto.class.getCanonicalName();

    @Expose private String metric;
    @Expose private String gameId;
    @Expose private int quantity;

    public ProgressDto(String metric, int quantity) {
        this.metric = metric;
        this.quantity = quantity;
    }

    public ProgressDto(String metric) {
       // A quantity of 1 is used when none is given.
       this(metric, 1);
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getMetric() {
        return metric;
    }

    public String getGameId() {
        return gameId;
    }

    public int getQuantity() {
        return quantity;
    }

}
