/*
 * Draws chat lines in two row layouts, one for the user's own lines and one for everyone else's.
 * update copies the given list and refreshes, so callers may reuse and clear their own list
 * afterwards. getItemViewType decides which layout a line gets, and getView inflates that layout
 * only when the ListView has no recycled row to offer.
 */
package com.belnelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnelor.Belnelor;
import com.belnelor.model.MucChatEntry;
import com.commonsware.cwac.parcel.ParcelHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a chat room: layout belnelor_chat_converstion_item (others) or ..._item_me (the user), with
 * the sender in "username", the text in "mucchattext" and the avatar "smartImage", whose tap calls
 * imageClickListener.
 */
public class MucChatAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ParcelHelper ph;
	private List<MucChatEntry> entries = new ArrayList<MucChatEntry>();

	public MucChatAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		ph = Belnelor.getInstance().getParcelManager();
	}

	public void update(List<MucChatEntry> newEntries) {
		// The copy means later changes to the caller's list are not seen until the next update.
		entries = new ArrayList<MucChatEntry>(newEntries);
		notifyDataSetChanged();
	}

	/** Called when the avatar of the row at position is tapped. */
	public void imageClickListener(int position) {
	}

	public int getCount() {
		return entries.size();
	}

	public Object getItem(int position) {
		return entries.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types let the ListView recycle a row only into a line that uses the same
		// layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		String name = entries.get(position).getName();
		String me = Belnelor.getInstance().getUsername();
		// The literal "me", or the logged-in username in any letter case, marks the user's line. A
		// null username matches nothing except "me".
		return "me".equals(name) || (name != null && name.equalsIgnoreCase(me)) ? 1 : 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			String layout = getItemViewType(position) == 1 ? "belnelor_chat_converstion_item_me"
					: "belnelor_chat_converstion_item";
			row = inflater.inflate(ph.getLayoutId(layout), parent, false);
		}
		MucChatEntry entry = entries.get(position);
		((TextView) row.findViewById(ph.getItemId("username"))).setText(entry.getName());
		((TextView) row.findViewById(ph.getItemId("mucchattext"))).setText(entry.getBody());
		View avatar = row.findViewById(ph.getItemId("smartImage"));
		if (avatar != null) {
			// The listener is set on every call because a recycled row may now show a different
			// position.
			avatar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					imageClickListener(position);
				}
			});
		}
		return row;
	}
}
