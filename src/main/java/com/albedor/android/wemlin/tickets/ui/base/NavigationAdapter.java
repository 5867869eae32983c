/*
 * Supplies the rows of the navigation drawer list from a fixed array copied at construction. Each
 * row shows a text resource and an optional icon.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;

import java.util.List;

/**
 * List adapter for {@link TextIconPair}.
 */
public final class NavigationAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private TextIconPair[] items;


    public NavigationAdapter(Context context, List<TextIconPair> items) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because the list is copied to an array, later changes to the passed list do not reach
        // the adapter.
        this.items = items.toArray(new TextIconPair[items.size()]);
    }


    @Override
    public final int getCount() {
        return items.length;
    }


    @Override
    public final Object getItem(int position) {
        // Returns the row's string resource id, not the pair itself.
        return items[position].titleRes;
    }


    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart and callers must go by position.
        return 0L;
    }


    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.navigation_list_item, parent, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.text1);
        int titleRes = items[position].titleRes;
        textView.setText(titleRes);

        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        int iconRes = items[position].iconRes;

        // An icon id of 0 means no icon. The bitmap is cleared so that a recycled row does not
        // keep the previous row's image.
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        } else {
            iconView.setImageBitmap(null);
        }

        return view;
    }
}
