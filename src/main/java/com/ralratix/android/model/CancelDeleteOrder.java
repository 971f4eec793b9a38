/*
 * Carries one int code, read through its getter and 0 if never set.
 */
package com.ralratix.android.model;

public class CancelDeleteOrder {
    private int code;

    public int getCode() {
        return code;
    }
}
