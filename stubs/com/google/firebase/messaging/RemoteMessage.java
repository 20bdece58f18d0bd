/*
 * Stand-in for Firebase's RemoteMessage, which no registry serves: one push message, its sender
 * and its key/value data.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(data);
    }

    /** The sender, or null when the message did not name one. */
    public String getFrom() {
        return from;
    }

    /** The message's data payload; a key that was not sent gives null. */
    public Map<String, String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RemoteMessage{from=" + from + ", data=" + data + "}";
    }
}
