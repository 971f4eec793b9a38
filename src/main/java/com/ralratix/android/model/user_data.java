/*
 * Holds a user's status and phone number in two private fields, with no accessors.
 */
package com.ralratix.android.model;

public class user_data {
    private String User_status;
    private String phone;

}
