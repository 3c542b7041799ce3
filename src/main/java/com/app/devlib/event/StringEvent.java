/*
 * EventBus payload carrying a title string; setTitle returns this, so building and posting fit one
 * expression.
 */
package com.app.devlib.event;

public class StringEvent {
    public static final String RECONNECT = "reconnect";
    private String title;

    public String getTitle() {
        return title;
    }

    public StringEvent setTitle(String title) {
        this.title = title;
        return this;
    }
}
