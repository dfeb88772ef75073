package com.belnelor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnelor.R;

/**
 * Title bar of the tab screen: a title, a home button and a row of action buttons. Each action
 * slot has a badge text view (hidden until used).
 */
public class ActionBar extends RelativeLayout implements OnClickListener {
	private LayoutInflater mInflater;
	private FrameLayout mHomeLayout;
	private ImageButton mHomeBtn;
	private TextView mTitleView;
	private LinearLayout mActionsView;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.belnelor_actionbar, this);
		mHomeLayout = (FrameLayout) findViewById(R.id.actionbar_home);
		mHomeBtn = (ImageButton) findViewById(R.id.actionbar_home_btn);
		mTitleView = (TextView) findViewById(R.id.actionbar_title);
		mActionsView = (LinearLayout) findViewById(R.id.actionbar_actions);
	}

	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	public void setHomeAction(Action action) {
		mHomeBtn.setTag(action);
		mHomeBtn.setOnClickListener(this);
		mHomeBtn.setImageResource(action.getDrawable());
		mHomeLayout.setVisibility(View.VISIBLE);
	}

	/** Adds an action button at the given slot (0 is the leftmost of the actions). */
	public void addAction(Action action, int index) {
		View view = mInflater.inflate(R.layout.belnelor_actionbar_item, mActionsView, false);
		ImageButton button = (ImageButton) view.findViewById(R.id.actionbar_item);
		button.setImageResource(action.getDrawable());
		button.setTag(action);
		button.setOnClickListener(this);
		mActionsView.addView(view, Math.min(index, mActionsView.getChildCount()));
	}

	/** The badge of an action slot, or null when there is no such slot. */
	public TextView getTextView(int index) {
		View slot = mActionsView.getChildAt(index);
		return slot == null ? null : (TextView) slot.findViewById(R.id.actionbar_item_text);
	}

	public void updateDrawable(int index, int resId) {
		View slot = mActionsView.getChildAt(index);
		if (slot != null) {
			((ImageButton) slot.findViewById(R.id.actionbar_item)).setImageResource(resId);
		}
	}

	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		if (tag instanceof Action) {
			((Action) tag).performAction(view);
		}
	}

	/** An action bar button: its icon and what a tap on it does. */
	public interface Action {
		int getDrawable();

		void performAction(View view);
	}
}
