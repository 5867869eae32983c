/*
 * On every resume, and wherever checkDebugger is called directly, aborts with a TicketException
 * when the platform reports that a debugger is attached.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.os.Debug;

import com.albedor.android.wemlin.tickets.model.ticket.TicketException;

public class DebugCheckActivity extends ExtendedRedirectActivity {

    @Override
    protected void onResume() {
        super.onResume();
        checkDebugger();
    }

    public static void checkDebugger() {
        // refuse to run while a debugger is attached
        if (Debug.isDebuggerConnected()) {
            throw new TicketException("Runtime problem (2)");
        }
    }
}
