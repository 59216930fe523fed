/*
 * Posted after seasons are refreshed or local season progress changes.
 */
package com.renvifen.core.biggestwinner;

public class BiggestWinnerUpdatedEvent {

}
