package com.belnelor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.belnelor.Belnelor;

import java.util.List;
import java.util.Map;

/**
 * Rows of nearby players (keys username, incognito_name, sex, online). The online flag is shown as
 * "Online"/"Offline"; a tap on the row's picture (imageView1, when the layout has one) calls
 * imageClickListener.
 */
public class NeighbourAdapter extends SimpleAdapter {
	private final int imageId;

	public NeighbourAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		imageId = Belnelor.getInstance().getParcelManager().getItemId("imageView1");
	}

	/** Called when the picture of the row at position is tapped. */
	public void imageClickListener(int position) {
	}

	@Override
	public void setViewText(android.widget.TextView v, String text) {
		super.setViewText(v, "true".equalsIgnoreCase(text) ? "Online" : "false".equalsIgnoreCase(text) ? "Offline" : text);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		View image = row.findViewById(imageId);
		if (image != null) {
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					imageClickListener(position);
				}
			});
		}
		return row;
	}
}
