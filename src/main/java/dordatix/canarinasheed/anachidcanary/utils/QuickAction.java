/*
 * Builds a popup that holds one button per added action, shows it below an anchor view, and passes
 * the tapped button's id to the listener before closing. Call addActionItem before show. Each
 * button's view id is its action id, so onClick can recover the action from the clicked view
 * alone. isOn follows the window through its dismiss callback.
 */
package dordatix.canarinasheed.anachidcanary.utils;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

/**
 * Popup of actions anchored on a view. Picking an action hands its id to the listener and closes
 * the popup.
 */
public class QuickAction implements OnClickListener, OnDismissListener {

	public interface OnActionItemClickListener {
		void onItemClick(int actionId);
	}

	/**
	 * 1 while the popup shows, 0 once it is dismissed.
	 */
	public int isOn;
	private final LinearLayout actions;
	private final PopupWindow window;
	private final OnActionItemClickListener listener;

	public QuickAction(Context context, OnActionItemClickListener listener) {
		this.listener = listener;
		actions = new LinearLayout(context);
		window = new PopupWindow(actions, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		window.setOnDismissListener(this);
	}

	public void addActionItem(int actionId, int title) {
		Button button = new Button(actions.getContext());
		// Action ids double as view ids, so two actions with the same id would both report that
		// id.
		button.setId(actionId);
		button.setText(title);
		button.setOnClickListener(this);
		actions.addView(button);
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
		isOn = 1;
	}

	public void dismiss() {
		window.dismiss();
	}

	@Override
	public void onClick(View v) {
		listener.onItemClick(v.getId());
		dismiss();
	}

	@Override
	public void onDismiss() {
		// Cleared here rather than in dismiss(), so a close made by the window itself also resets
		// the flag.
		isOn = 0;
	}
}
