/*
 * Gson data holder for a progress report: a metric name, a quantity and a game id, each marked
 * @Expose. Neither constructor sets gameId, so it stays null unless Gson fills it from JSON.
 */
package com.renvifen.core.achievements;

import com.google.gson.annotations.Expose;

public class ProgressDto {

    private static final String TAG = ProgressDto.class.getCanonicalName();

    @Expose
    private String metric;
    @Expose
    private String gameId;
    @Expose
    private int quantity;

    public ProgressDto(String metric, int amount) {
        this.metric = metric;
        this.quantity = amount;
    }

    /**
     * The one-argument form counts a single unit of the metric.
     */
    public ProgressDto(String metric) {
        this(metric, 1);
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
