/*
 * Carries an int code and, under res, the feedback_id string. code stays 0 and res null when
 * unset.
 */
package com.ralratix.android.model;

public class FeedbackF {
    private int code;
    private ResBean res;

    public int getCode() {
        return code;
    }

    public ResBean getRes() {
        return res;
    }

    public static class ResBean {
        private String feedback_id;

        public String getFeedback_id() {
            return feedback_id;
        }
    }
}
