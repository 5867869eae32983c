/*
 * Checks the messages feed that the application's MessagesService loads. The tests cover filtering
 * by app version, filtering by the active window and by the record of shown messages, and the
 * error raised when a feed can't be reached. The expected ids, welcome and winter-2019, depend on
 * the feed available under the standIn rule.
 */
package com.albedor.android.wemlin.tickets.service.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.albedor.android.girders.core.network.http.exception.HttpGeneralException;
import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.messaging.models.MessageModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The messages feed, filtered by app version, active window and the history of shown messages. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * JUnit applies this rule around every test; unreachableFeedFails stops its backend.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void feedIsFilteredByVersionActiveWindowAndHistory() throws Exception {
        // Two of the feed's notifications are meant for the running app version.
        MessagesService service = TicketsApplication.getInstance2().getMessagesService();
        List<MessageModel> forThisVersion = MessagesFilter.filterByAppVersion(service.messages.getNotifications(), TicketsApplication.getAppVersion());
        assertEquals("[welcome, winter-2019]", ids(forThisVersion));

        MessagesManagementService history = TicketsApplication.getInstance2().getMessagesManagementService();
        MessagesFilter filter = new MessagesFilter(history);
        // Of those two, only welcome is kept when it is neither outside its active window now nor
        // already shown.
        assertEquals("[welcome]", ids(filter.filterUnseen(forThisVersion, new Date())));

        // Marking welcome as shown in the history service empties the next result, because the
        // filter reads the history it was built with.
        history.setShown("welcome", true);
        assertEquals("[]", ids(filter.filterUnseen(forThisVersion, new Date())));
    }

    @Test
    public void activeWindowExcludesItsBounds() throws Exception {
        MessagesService service = TicketsApplication.getInstance2().getMessagesService();
        // The feed's first notification, taken to be welcome.
        MessageModel welcome = service.messages.getNotifications().get(0);
        MessagesFilter filter = new MessagesFilter(TicketsApplication.getInstance2().getMessagesManagementService());
        List<MessageModel> one = new ArrayList<>();
        one.add(welcome);
        // Both bounds are exclusive: at activeFrom and at activeTo the message is dropped, and one
        // millisecond after activeFrom it is kept.
        assertEquals("[]", ids(filter.filterUnseen(one, welcome.getActiveFrom())));
        assertEquals("[]", ids(filter.filterUnseen(one, welcome.getActiveTo())));
        assertEquals("[welcome]", ids(filter.filterUnseen(one, new Date(welcome.getActiveFrom().getTime() + 1))));
    }

    @Test
    public void unreachableFeedFails() throws Exception {
        // Stops the backend for the rest of this test, so the load below has no server.
        standIn.backend.stop();
        try {
            // a feed that the offline manifest doesn't list (the listed ones have bundled copies)
            TicketsApplication app = TicketsApplication.getInstance2();
            // Replacing "notifications_android" with "unlisted" in the cached feed URL targets a
            // feed with no bundled copy. The load must therefore throw HttpGeneralException, and
            // any other exception fails the test.
            MessagesService.loadMessages(app.getCache().getString("messagesListUrl").replace("notifications_android", "unlisted"),
                    app.getHttpClient());
            fail("messages loaded without a server");
        } catch (HttpGeneralException e) {
            // the one checked type callers handle
        }
    }

    /**
     * Collects the ids in list order and formats them with List.toString, for example "[welcome,
     * winter-2019]", or "[]" when there are none.
     */
    private static String ids(List<MessageModel> messages) {
        List<String> ids = new ArrayList<>();
        for (MessageModel message : messages) {
            ids.add(message.getId());
        }
        return ids.toString();
    }
}
