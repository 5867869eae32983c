/*
 * Lists Ticket items as single text rows. Each row's title comes from the application's
 * TicketDescriptions, and the second line of the row layout is hidden.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.order.Ticket;

import java.util.List;

public final class TicketAdapter extends ArrayAdapter<Ticket> {
    private final LayoutInflater inflater;
    private final int layoutResource;

    public TicketAdapter(Context context, int layoutResource, List<Ticket> tickets) {
        super(context, layoutResource, tickets);

        this.layoutResource = layoutResource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Rows handed back by the list are reused, and a layout is inflated only when there is
        // none to reuse.
        if (null == convertView) {
            view = inflater.inflate(layoutResource, parent, false);
        }

        Ticket ticket = getItem(position);

        TextView text1 = (TextView) view.findViewById(R.id.text1);
        TextView text2 = (TextView) view.findViewById(R.id.text2);
        // Hidden on every bind, because a reused row may come from any layout passed in with the
        // same ids.
        text2.setVisibility(View.GONE);

        // The title is built with null as the second argument, so only the ticket itself shapes
        // the text.
        String text = TicketsApplication.getInstance2().getTicketDescriptions().buildOrderTicketTitle(ticket, null);
        text1.setText(text);

        return view;
    }
}
