/*
 * Opens TicketsActivity unchanged for purchases from the expired list.
 */
package com.albedor.android.wemlin.tickets.ui.tickets.all;

import com.albedor.android.wemlin.tickets.ui.tickets.TicketsActivity;

public class OldTicketsActivity extends TicketsActivity {
}
