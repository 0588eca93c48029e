/*
 * Provides a static method that takes a message and does nothing with it.
 */
package com.solvano.base.util;

public class NoOpHelper {

    public static void noOp(String message) {

    }
}
