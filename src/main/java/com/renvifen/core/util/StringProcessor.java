/*
 * Single-method contract that maps one input string to an output string.
 */
package com.renvifen.core.util;

public interface StringProcessor {
   String process(String input);
}
