/*
 * Null-safe emptiness checks for character sequences and object arrays, where null and zero length
 * both count as empty.
 */
package com.solvano.base.util;

public class EmptyUtils {

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(Object[] a) {
        return !isEmpty(a);
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }
}
