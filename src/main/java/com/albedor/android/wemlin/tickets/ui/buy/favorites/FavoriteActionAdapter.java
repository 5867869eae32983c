package com.albedor.android.wemlin.tickets.ui.buy.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;

/**
 * An adapter that chooses from the "change"/"reset" options for the
 * name of a favourite.
 */
public final class FavoriteActionAdapter extends BaseAdapter {

	private int layoutResource;
	private LayoutInflater inflater;
	private int changeTextResId;
	private int resetTextResId;
	
	/**
	 * Creates a new adapter.
	 * @param context The context
	 * @param resource The layout resource to use for the rows.
	 */
	public FavoriteActionAdapter(final Context context, final int resource) {
		this.layoutResource = resource;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.changeTextResId = R.string.change_favorite;
		this.resetTextResId = R.string.reset;
	}
	
	/**
	 * Creates a new adapter.
	 * @param context The context
	 * @param resource The layout resource to use for the rows.
	 */
	public FavoriteActionAdapter(final Context context, final int resource, final int changeText, final int resetText) {
		this.layoutResource = resource;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.changeTextResId = changeText;
		this.resetTextResId = resetText;
	}
	
	@Override
	public int getCount() {
		// The list always has exactly two rows: row 0 is "change" and row 1 is "reset".
		return 2;
	}

	@Override
	public Object getItem(final int position) {
		// No row carries a data object, so callers must act on the position instead.
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View result = convertView;
		if (result == null) {
			result = this.inflater.inflate(this.layoutResource, parent, false);
		}
		
		TextView text1View = (TextView) result.findViewById(R.id.text1);
		TextView text2View = (TextView) result.findViewById(R.id.text2);
		// The row layout must contain both text1 and text2; text2 is hidden in every row.
		text2View.setVisibility(View.GONE);
		
		int textId = 0;
		if (position == 0) {
			textId = this.changeTextResId;
		} else if (position == 1) {
			textId = this.resetTextResId;
		}
		// A resource ID of 0 is skipped, so a recycled row keeps whatever text it already showed.
		if (textId != 0) {
        	text1View.setText(textId);
		}
		
		return result;
	}

}
