package com.albedor.android.wemlin.tickets.service.messaging.models;

/**
 * A button to show in the message, defining title and action.
 */
public class MessageButton {

    /**
     * Button title. {@see TrilingualText}.
     */
    private TrilingualText title;
    /**
     * Information about what to perform when the button is pressed.
     * See {@see MessageAction}.
     */
    private MessageAction action;

    /**
     * No-argument constructor, as used by reflection-based JSON parsing.
     */
    public MessageButton() {

    }

    public MessageButton(TrilingualText title, MessageAction action) {
        this.title = title;
        this.action = action;
    }


    public TrilingualText getTitle() {
        return title;
    }

    public void setTitle(TrilingualText title) {
        this.title = title;
    }

    public MessageAction getAction() {
        return action;
    }

    public void setAction(MessageAction action) {
        this.action = action;
    }


}
