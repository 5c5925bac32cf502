/*
 * Stand-in for the platform's MessageFactory (not available here): makes empty messages.
 */
package com.nornerex.framework.flex.support.msg;

public class MessageFactory {

    private MessageFactory() { }

    public static Message getMessage() {
        return new Message();
    }
}
