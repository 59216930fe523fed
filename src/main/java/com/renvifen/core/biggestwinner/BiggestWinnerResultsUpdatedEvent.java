/*
 * Posted after claimed result summaries are saved to storage.
 */
package com.renvifen.core.biggestwinner;

public class BiggestWinnerResultsUpdatedEvent {

}
