/*
 * Filters downloaded messages down to the ones to show. The static filterByAppVersion matches the
 * app version, and filterUnseen keeps messages that are currently active and not yet marked as
 * shown. Shown state is read from MessagesManagementService's preference storage, using the same
 * key prefix that its setShown writes.
 */
package com.albedor.android.wemlin.tickets.service.messaging;

import com.albedor.android.wemlin.tickets.service.messaging.models.MessageModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class MessagesFilter {

    private MessagesManagementService messagesManagementService;

    public MessagesFilter(MessagesManagementService messagesManagementService) {
        this.messagesManagementService = messagesManagementService;
    }

    /**
     * A message is kept when its version list is null or empty, which counts as every version, or
     * when the list contains appVersion exactly. A new list is returned, in the input order.
     */
    public static List<MessageModel> filterByAppVersion(List<MessageModel> messages,
                                                        String appVersion) {
        List<MessageModel> messagesResult = new ArrayList<MessageModel>();
        for (MessageModel message : messages) {
            List<String> forAppVersions = message.getAppVersions();
            if (forAppVersions == null || forAppVersions.size() <= 0) {
                messagesResult.add(message);
            } else if (message.getAppVersions().contains(appVersion)) {
                messagesResult.add(message);
            }
        }
        return messagesResult;
    }

    private static List<MessageModel> filterActive(List<MessageModel> messages, Date now) {
        List<MessageModel> messagesResult = new ArrayList<MessageModel>();
        for (MessageModel message : messages) {
            // Both comparisons are strict, so a message is inactive at exactly its activeFrom or
            // activeTo instant.
            if (now.after(message.getActiveFrom()) && now.before(message.getActiveTo())) {
                messagesResult.add(message);
            }
        }
        return messagesResult;
    }

    public List<MessageModel> filterUnseen(List<MessageModel> messages, Date now) {
        List<MessageModel> messagesResult = new ArrayList<MessageModel>();
        List<MessageModel> active = filterActive(messages, now);
        for (MessageModel message : active) {
            // A missing key reads as false, so messages never recorded pass through. The key must
            // stay in step with MessagesManagementService.setShown.
            if (!(messagesManagementService.preferences.getBoolean(
                    "msg_history_" + message.getId(), false))) {
                messagesResult.add(message);
            }
        }
        return messagesResult;
    }
}
