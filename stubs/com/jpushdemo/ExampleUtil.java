// Stand-in for the JPush demo's ExampleUtil: only isEmpty (null or blank).
package com.jpushdemo;

public class ExampleUtil {

    private ExampleUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
