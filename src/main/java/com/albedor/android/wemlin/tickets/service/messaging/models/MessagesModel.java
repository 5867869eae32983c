package com.albedor.android.wemlin.tickets.service.messaging.models;

import java.util.List;

/**
 * The root JSON object for the messages service. This object
 * contains a list of message objects.
 */
public class MessagesModel {
    /**
     * The list of messages.
     */
    private List<MessageModel> notifications;

    /**
     * Keeps an empty constructor so Gson can build the object. notifications stays null when the
     * JSON has no such field.
     */
    public MessagesModel() {
    }

    public MessagesModel(List<MessageModel> notifications) {
        this.notifications = notifications;
    }

    /**
     * May return null; callers must check before iterating.
     */
    public List<MessageModel> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<MessageModel> notifications) {
        this.notifications = notifications;
    }
}
