/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.ralratix.android.model;

public class Jpush {
}
