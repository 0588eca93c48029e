// Stand-in for LeanCloud's com.avos.avoscloud.utils.StringUtils (not served).
package com.avos.avoscloud.utils;

public class StringUtils {
    /** null is not a digit string; "" is (every one of its chars is a digit). */
    public static boolean isDigitString(String s) {
        if (s == null) return false;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) return false;
        }
        return true;
    }
}
