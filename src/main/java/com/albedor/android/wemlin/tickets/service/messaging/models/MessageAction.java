package com.albedor.android.wemlin.tickets.service.messaging.models;

/**
 * What a message button does when pressed.
 */
public class MessageAction {

    /**
     * LINK, REMIND or DISMISS, in any case.
     */
    private String type;
    /**
     * The link to open for LINK.
     */
    private String data;
    /**
     * Whether the message is closed after the action.
     */
    private boolean dismiss;

    /**
     * No-argument constructor, as used by reflection-based JSON parsing.
     */
    public MessageAction() {

    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public boolean isDismiss() {
        return dismiss;
    }
}
