package com.albedor.android.wemlin.tickets.service.messaging.models;

import java.util.Date;
import java.util.List;

/**
 * A message from the messages service, shown to the user while it is active.
 */
public class MessageModel {

    /**
     * Identifies the message, for example in the history of shown messages.
     */
    private String id;
    private TrilingualText title;
    private TrilingualText message;
    private List<MessageButton> buttons;
    /**
     * The message is shown only between these two dates.
     */
    private Date activeFrom;
    private Date activeTo;
    /**
     * The app versions the message is for; null or empty means all.
     */
    private List<String> appVersions;

    /**
     * No-argument constructor, as used by reflection-based JSON parsing.
     */
    public MessageModel() {

    }

    public String getId() {
        return id;
    }

    public TrilingualText getTitle() {
        return title;
    }

    public TrilingualText getMessage() {
        return message;
    }

    public List<MessageButton> getButtons() {
        return buttons;
    }

    public Date getActiveFrom() {
        return activeFrom;
    }

    public Date getActiveTo() {
        return activeTo;
    }

    public List<String> getAppVersions() {
        return appVersions;
    }
}
