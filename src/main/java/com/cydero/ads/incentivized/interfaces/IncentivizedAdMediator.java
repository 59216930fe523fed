package com.cydero.ads.incentivized.interfaces;

/**
 * An incentivized source that walks several providers itself.
 */
public interface IncentivizedAdMediator extends IncentivizedAdProvider {
}
