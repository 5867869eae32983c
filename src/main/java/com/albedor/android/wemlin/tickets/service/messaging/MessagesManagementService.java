/*
 * Records, per message, whether it was shown, as a boolean preference whose key is a fixed prefix
 * plus the message id. MessagesFilter reads those keys through the package-private preferences
 * field.
 */
package com.albedor.android.wemlin.tickets.service.messaging;

import com.albedor.android.girders.core.io.persistence.PreferenceStorage;

public final class MessagesManagementService {

    private static final String PREFERENCE_NAME = "msg_history";
    private static final String PREFERENCE_NAME_PREFIX = PREFERENCE_NAME + "_";
    PreferenceStorage preferences;

    public MessagesManagementService(PreferenceStorage preferencesStorage) {
        this.preferences = preferencesStorage;
    }

    public void setShown(String messageId, boolean shown) {
        preferences.putBoolean(PREFERENCE_NAME_PREFIX + messageId, shown);
    }

}
