package com.zallalio.visitaspromex.models;

/**
 * The JSON body of PromexApi.saveLog: who did what, and when (BaseApp.DATE_FORMAT).
 */
public class LogModal {
    private int user;
    private String action;
    private String time;

    public LogModal(int user, String action, String time) {
        this.user = user;
        this.action = action;
        this.time = time;
    }
}
