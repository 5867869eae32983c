/*
 * Subclass of TicketViewInflater that adds no members, so it behaves exactly like its parent.
 */
package ch.libero.mobile.android.ticketing.dayPass;

import com.albedor.android.wemlin.tickets.ui.service.common.TicketViewInflater;

public final class DayPassOptions extends TicketViewInflater {

}
