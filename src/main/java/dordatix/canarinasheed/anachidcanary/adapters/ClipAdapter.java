package dordatix.canarinasheed.anachidcanary.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dordatix.canarinasheed.anachidcanary.R;
import dordatix.canarinasheed.anachidcanary.activities.MainActivity;
import dordatix.canarinasheed.anachidcanary.fragments.PlayerFragment;
import dordatix.canarinasheed.anachidcanary.models.Clip;
import dordatix.canarinasheed.anachidcanary.utils.QuickAction;

import java.util.Random;

/**
 * The grid's adapter: a cell of R.layout.row per clip. A tap plays the clip and a long press opens
 * the quick action on it. Once a clip plays, next, previous and the end of the clip move through
 * the grid's order as the fragment's repeat mode says.
 */
public class ClipAdapter extends ArrayAdapter<Clip> implements OnClickListener, OnLongClickListener,
		OnCompletionListener, QuickAction.OnActionItemClickListener {

	public QuickAction quickAction;
	private final int rowLayout;
	private final PlayerFragment fragment;
	private final Random random = new Random();
	//the clip that plays, and the clip that the quick action is open on
	private int current, selected;

	public ClipAdapter(Context context, int rowLayout, Clip[] data, PlayerFragment fragment, MainActivity activity) {
		super(context, rowLayout, data);
		this.rowLayout = rowLayout;
		this.fragment = fragment;
		quickAction = new QuickAction(activity, this);
		quickAction.addActionItem(PlayerFragment.ID_RINGTONE, R.string.ringtone);
		quickAction.addActionItem(PlayerFragment.ID_NOTIFICATION, R.string.notification);
		quickAction.addActionItem(PlayerFragment.ID_ALARM, R.string.alarm);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		((ImageView) row.findViewById(R.id.icon)).setImageResource(getItem(position).icon);
		((TextView) row.findViewById(R.id.name)).setText(getItem(position).name);
		row.setTag(position);
		row.setOnClickListener(this);
		row.setOnLongClickListener(this);
		return row;
	}

	//play the clip at this position and attach the playlist's handlers to its player
	public void play(int position) {
		current = position;
		fragment.play(getItem(position).resource);
		fragment.getM_player().setOnCompletionListener(this);
		fragment.button_next.setOnClickListener(this);
		fragment.button_previous.setOnClickListener(this);
	}

	private int next() {
		return current == PlayerFragment.MAX_ID ? 0 : current + 1;
	}

	@Override
	public void onClick(View v) {
		if (v == fragment.button_next)
			play(next());
		else if (v == fragment.button_previous)
			play(current == 0 ? PlayerFragment.MAX_ID : current - 1);
		else
			play((Integer) v.getTag());
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		//mode 0 does nothing more: the fragment's progress updater rewinds
		switch (fragment.STATUS_REPEAT_BUTTON) {
			case 1:
				play(next());
				break;
			case 2:
				play(current);
				break;
			case 3:
				play(random.nextInt(PlayerFragment.MAX_ID + 1));
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		selected = (Integer) v.getTag();
		quickAction.show(v);
		return true;
	}

	@Override
	public void onItemClick(int actionId) {
		int type = actionId == PlayerFragment.ID_RINGTONE ? RingtoneManager.TYPE_RINGTONE
				: actionId == PlayerFragment.ID_NOTIFICATION ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_ALARM;
		RingtoneManager.setActualDefaultRingtoneUri(getContext(), type,
				Uri.parse("android.resource://" + getContext().getPackageName() + "/" + getItem(selected).resource));
	}
}
