/*
 * Plays one of 30 bundled audio clips from a grid, with a SeekBar, a play/pause button, a
 * repeat-mode button and an optional sleep timer. onCreateView builds the Clip array, each clip
 * tied to a raw audio resource and a PlayClip slot, and hands it to ClipAdapter. play() then swaps
 * in a fresh MediaPlayer for the chosen clip. startPlayProgressUpdater moves the SeekBar once a
 * second through a Handler, and the shared is_pause_stop flag tells it whether playback halted by
 * pause or by stop/end. A duration picked in TimerItemsActivity comes back through
 * onActivityResult, which builds a CounterClass whose ticks drive the clock text and whose finish
 * calls stop().
 */
package dordatix.canarinasheed.anachidcanary.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import dordatix.canarinasheed.anachidcanary.R;
import dordatix.canarinasheed.anachidcanary.activities.MainActivity;
import dordatix.canarinasheed.anachidcanary.activities.TimerItemsActivity;
import dordatix.canarinasheed.anachidcanary.adapters.ClipAdapter;
import dordatix.canarinasheed.anachidcanary.models.Clip;
import dordatix.canarinasheed.anachidcanary.models.PlayClip;
import dordatix.canarinasheed.anachidcanary.utils.QuickAction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
@TargetApi(9)
public class PlayerFragment extends Fragment {

	ImageView music_playing;
	/**
	 * Passed to MainActivity.backFragment by the settings button.
	 */
	public static final int ENTREE = 0;
	public static final int ID_RINGTONE     = 1;
	public static final int ID_NOTIFICATION = 2;
	public static final int ID_ALARM        = 3;

	private CountDownTimer mCountDownTimer;
	//Time
	public static final int TIME_REQUEST = 1;
	//TextView to display minute and second
	private TextView TimeTextView;
    private Button m_contextMenuCaller;
	private String[] mTimes;
	private Button cancel;
	private View view;
	//milli seconde to set on countdowntimer
	private long millisInFuture;
	//timer
	CounterClass timer = new CounterClass(millisInFuture, 1000);
	private GridView m_grid;
	//Mediaplayer objet
	private MediaPlayer m_player;
	/**
	 * Last resource id given to play().
	 */
	int resourceId;
	/**
	 * Index of the duration chosen in TimerItemsActivity, read in onActivityResult.
	 */
	int result_timer;
	public SeekBar seekBar;
	private String time;
	private GridView gridView;
	//Ad count
	private static int countAd = 0;
	public Button stop, button_set_timer, settings,button_next,button_previous,button_repeat;
	public Button buttonPlayStop;
	public ClipAdapter adapter;
	/**
	 * Highest clip id; onCreateView sets it to 29 to match the last entry of clip_data.
	 */
	public static int MAX_ID = 0;
	/**
	 * Repeat mode cycling 0 to 3 on each click; in this file it only selects the repeat button's
	 * background.
	 */
	public int STATUS_REPEAT_BUTTON;
	/**
	 * Runs the progress updater; onDestroyView clears its queue so no pending update runs after
	 * the player is released.
	 */
	private final Handler handler = new Handler();
	/**
	 * Only ever set to the literals "stop" and "pause" and compared with == in
	 * startPlayProgressUpdater, which matches because equal string literals share one instance.
	 */
	String is_pause_stop = "stop";
	public  int currentFragment;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Hides the status bar of the host window while this fragment is shown.
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		view = inflater.inflate(R.layout.fragment_player, container, false);
		//pc
		pc = new PlayClip[40];
		// One PlayClip is created per slot (40), and the clips below attach the first 30.
		for (int i = 0;i<pc.length;i++)
		{
			pc[i] = new PlayClip();
		}
		// Each clip holds its id, title string, raw audio resource, icon and PlayClip; icons
		// repeat icon1 to icon5, so clip id n uses icon (n mod 5)+1.
		clip_data = new Clip[] {
			    new Clip(0,R.string.s1, R.raw.s1, R.drawable.icon1,pc[0]),
			    new Clip(1,R.string.s2, R.raw.s2, R.drawable.icon2,pc[1]),
			    new Clip(2,R.string.s3, R.raw.s3, R.drawable.icon3,pc[2]),
			    new Clip(3,R.string.s4, R.raw.s4, R.drawable.icon4,pc[3]),
			    new Clip(4,R.string.s5, R.raw.s5, R.drawable.icon5,pc[4]),
			    new Clip(5,R.string.s6, R.raw.s6, R.drawable.icon1,pc[5]),
			    new Clip(6,R.string.s7, R.raw.s7, R.drawable.icon2,pc[6]),
			    new Clip(7,R.string.s8, R.raw.s8, R.drawable.icon3,pc[7]),
			    new Clip(8,R.string.s9, R.raw.s9, R.drawable.icon4,pc[8]),
			    new Clip(9,R.string.s10, R.raw.s10, R.drawable.icon5,pc[9]),
			    new Clip(10,R.string.s11, R.raw.s11, R.drawable.icon1,pc[10]),
			    new Clip(11,R.string.s12, R.raw.s12, R.drawable.icon2,pc[11]),
			    new Clip(12,R.string.s13, R.raw.s13, R.drawable.icon3,pc[12]),
			    new Clip(13,R.string.s14, R.raw.s14, R.drawable.icon4,pc[13]),
			    new Clip(14,R.string.s15, R.raw.s15, R.drawable.icon5,pc[14]),
			    new Clip(15,R.string.s16, R.raw.s16, R.drawable.icon1,pc[15]),
			    new Clip(16,R.string.s17, R.raw.s17, R.drawable.icon2,pc[16]),
			    new Clip(17,R.string.s18, R.raw.s18, R.drawable.icon3,pc[17]),
			    new Clip(18,R.string.s19, R.raw.s19, R.drawable.icon4,pc[18]),
			    new Clip(19,R.string.s20, R.raw.s20, R.drawable.icon5,pc[19]),
			    new Clip(20,R.string.s21, R.raw.s21, R.drawable.icon1,pc[20]),
			    new Clip(21,R.string.s22, R.raw.s22, R.drawable.icon2,pc[21]),
			    new Clip(22,R.string.s23, R.raw.s23, R.drawable.icon3,pc[22]),
			    new Clip(23,R.string.s24, R.raw.s24, R.drawable.icon4,pc[23]),
			    new Clip(24,R.string.s25, R.raw.s25, R.drawable.icon5,pc[24]),
			    new Clip(25,R.string.s26, R.raw.s26, R.drawable.icon1,pc[25]),
			    new Clip(26,R.string.s27, R.raw.s27, R.drawable.icon2,pc[26]),
			    new Clip(27,R.string.s28, R.raw.s28, R.drawable.icon3,pc[27]),
			    new Clip(28,R.string.s29, R.raw.s29, R.drawable.icon4,pc[28]),
			    new Clip(29,R.string.s30, R.raw.s30, R.drawable.icon5,pc[29]),
		};
		MAX_ID = 29;
		// The host activity is cast to MainActivity here and in the click listeners, so this
		// fragment works only inside MainActivity.
		adapter = new ClipAdapter(getActivity(), R.layout.row, clip_data,this,(MainActivity) getActivity());
		settings =(Button) view.findViewById(R.id.settings);
		//Ad
		AdView mAdView = (AdView) view.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		gridView = (GridView) view.findViewById(R.id.grid);
		gridView.setAdapter(adapter);
		// Empty player created before initViews, which reads its duration for the SeekBar maximum;
		// play() releases and replaces it.
		m_player = new MediaPlayer();
		//digital font
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/digital_7.ttf");
		//Set Textview
		TimeTextView = (TextView) view.findViewById(R.id.TimeTextView);
		//button stop set clik listeber
		stop = (Button) view.findViewById(R.id.media_stop);
		stop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stop();
			}
		});
		TimeTextView.setText("00:00");
		TimeTextView.setTypeface(tf);
		// Zero means no sleep timer is set.
		millisInFuture=0;
		button_set_timer = (Button) view.findViewById(R.id.button_set_timer);
		button_next = (Button) view.findViewById(R.id.buttonnext);
		button_previous = (Button) view.findViewById(R.id.buttonprevious);
		button_repeat = (Button) view.findViewById(R.id.buttonrepeat);
		music_playing = (ImageView) view.findViewById(R.id.is_playing);
		// TIMER is cleared before the picker opens and set to 1 in onActivityResult only after an
		// OK result, so a cancelled picker leaves it at 0.
		button_set_timer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity activity = (MainActivity) getActivity();
				activity.TIMER = 0;
				getmodal();
			}
		});
		settings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity activity = (MainActivity) getActivity();
				activity.backFragment(ENTREE);
			}
		});
		countAd = 1;

		if(mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer.start();
		}

		// Must run after view is inflated and m_player exists, since it reads both.
		initViews();
		STATUS_REPEAT_BUTTON=0;
		button_repeat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps 3 back to 0, otherwise increments, e.g. 2 becomes 3 (shuffle icon) and 3
				// becomes 0 (no_repeat icon).
				if(STATUS_REPEAT_BUTTON==3)
				{
					STATUS_REPEAT_BUTTON=0;
				}else
					STATUS_REPEAT_BUTTON++;
				if (STATUS_REPEAT_BUTTON==0)
				{
					button_repeat.setBackgroundResource(R.drawable.no_repeat);

				}
				if (STATUS_REPEAT_BUTTON==1)
				{
					button_repeat.setBackgroundResource(R.drawable.repeat_all);

				}
				if (STATUS_REPEAT_BUTTON==2)
				{
					button_repeat.setBackgroundResource(R.drawable.repeat_one);

				}
				if (STATUS_REPEAT_BUTTON==3)
				{
					button_repeat.setBackgroundResource(R.drawable.shuffle);

				}

				System.out.println("STATUS_REPEAT_BUTTON : "+STATUS_REPEAT_BUTTON);
			}
		});

		//picker initialisation
		np = new NumberPicker(getActivity());
		return view;
	}

	/**
	 * An exception from reading or dismissing the adapter's quickAction lands in the empty catch,
	 * so the pause always completes.
	 */
	@Override
	public void onPause() {
		// On va supprimer la quickAction pour ne causer aucun problème
		// du à la liaison enre l'ancre de la quickAction et la vue
		super.onPause();
		try {
			if(adapter.quickAction.isOn==1)
				adapter.quickAction.dismiss();
		} catch (Exception e) {
			// On n'enraie rien en cas d'erreur
		}
	}
	/**
	 * The returned player is replaced on every play(), so a caller holding the old reference ends
	 * up with a released player.
	 */
	public MediaPlayer getM_player() {
		return m_player;
	}
	//PC
	PlayClip pc[];
	private void initViews() {
		//first init button
		buttonPlayStop = (Button) view.findViewById(R.id.ButtonPlayStop);
		buttonPlayStop.setBackgroundResource(R.drawable.button_selector_play);
		seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		seekBar.setMax(m_player.getDuration());
		// Returning false lets the SeekBar still handle the touch itself; seekChange reads its
		// progress on each touch event.
		seekBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				seekChange(v);
				return false;
			}
		});
	}
	Clip [] clip_data;
	QuickAction quickAction;
	public Clip[] getClip_data() {
		return clip_data;
	}

		/**
		 * Pausing sets "pause" so the updater keeps the bar at the current position; resuming sets
		 * "stop" and restarts the updater, whose loop ended when playback paused.
		 */
		private void buttonClick() {
			if (m_player.isPlaying()) {
				m_player.pause();
				buttonPlayStop.setBackgroundResource(R.drawable.play);
				is_pause_stop="pause";
			} else if(!m_player.isPlaying()) {
				m_player.start();
				startPlayProgressUpdater();
				buttonPlayStop.setBackgroundResource(R.drawable.pause);
				is_pause_stop="stop";
			}
		}

		/**
		 * Seeks only while playing. A drag while paused moves just the bar, and on resume the
		 * updater resets the bar to the player's real position.
		 */
		private void seekChange(View v) {
			if (m_player.isPlaying()) {
				SeekBar sb = (SeekBar) v;
				m_player.seekTo(sb.getProgress());
			}
		}

		/**
		 * Copies the position to the bar and reposts itself every 1000 ms while playing, so the
		 * bar moves in one-second steps. Once playback halts, one of the two branches below runs
		 * on that final call.
		 */
		public void startPlayProgressUpdater() {
			seekBar.setProgress(m_player.getCurrentPosition());
			if (m_player.isPlaying()) {
				Runnable updater = new Runnable() {
					@Override
					public void run() {
						startPlayProgressUpdater();
					}
				};
				handler.postDelayed(updater, 1000);
			}//stop button
			// A halt under "stop", including a clip reaching its end after play(), rewinds to the
			// start and resets the bar.
			if (m_player.isPlaying()==false && is_pause_stop == "stop") {
				m_player.pause();
				m_player.seekTo(0);
				buttonPlayStop.setBackgroundResource(R.drawable.play);
				seekBar.setProgress(0);
				System.out.println("TEST 1");

			}
			//pause button
			if (m_player.isPlaying()==false && is_pause_stop=="pause") {
				m_player.pause();
				buttonPlayStop.setBackgroundResource(R.drawable.play);
				seekBar.setProgress(m_player.getCurrentPosition());
				System.out.println("TEST 2");
			}

		}

		/**
		 * CountDownTimer for display on TextView
		 */
		@SuppressLint("NewApi")
		@TargetApi(9)
		public class CounterClass extends CountDownTimer {
			/**
			 * Duration and tick interval are fixed at construction, which is why onActivityResult
			 * builds a new instance for each chosen duration.
			 */
			public CounterClass(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}
			/**
			 * Shows minutes within the hour and seconds within the minute: 125000 ms gives 2 and
			 * 125-120=5, so "02:05"; hours are dropped, so 3725000 ms also shows "02:05".
			 */
			@SuppressLint("NewApi")
			@TargetApi(9)
			@Override
			public void onTick(long millisUntilFinished) {
				//Format Minute and second to display
				String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
								- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
						TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
								- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
				TimeTextView.setText(hms);
			}
			/**
			 * Runs when the countdown expires and halts playback through stop().
			 */
			@Override
			public void onFinish() {
				//Set default value when finish count down timer
				TimeTextView.setText("00:00");
				stop();
				button_set_timer.setBackgroundResource(R.drawable.timer_inactif);
			}
		}

		/**
		 * Shows a dialog holding only the given message.
		 */
		private void showMessage(String message) {
			new AlertDialog.Builder(getActivity()).
			setMessage(message).
			show();
		}

		/**
		 * Acts only on a TIME_REQUEST result with RESULT_OK. A cancelled picker leaves any running
		 * timer and clock unchanged.
		 */
		@Override
		public void onActivityResult(int requestCode,int resultCode, Intent data)
		{
			if(requestCode == TIME_REQUEST)
			{
				if(resultCode== Activity.RESULT_OK)
				{
					//get time value select through intent
					// A missing "time" extra reads as 0 and selects the 30-second case.
					result_timer = data.getIntExtra("time", 0);
					//Switch on the select value
					switch(result_timer)
					{
						// Indexes 0 to 6 map to 30 s, 60 s, 5, 10, 15, 30 and 60 min; 7 is the
						// endless setting, and 8 or any other value turns the timer off. Each case
						// cancels the running timer first.
						case 0:
							timer.cancel();
							TimeTextView.setText("00:30");
							millisInFuture = 30*1000;
							button_set_timer.setBackgroundResource(R.drawable.timer_actif);
							break;
						case 1:
							timer.cancel();
							TimeTextView.setText("00:60");
							millisInFuture = 60*1000;
							button_set_timer.setBackgroundResource(R.drawable.timer_actif);
							break;
						case 2:
							timer.cancel();
							TimeTextView.setText("05:00");
							millisInFuture = 5*60*1000;
							button_set_timer.setBackgroundResource(R.drawable.timer_actif);
							break;
						case 3:
							timer.cancel();
							TimeTextView.setText("10:00");
							millisInFuture = 10*60*1000;
							button_set_timer.setBackgroundResource(R.drawable.timer_actif);
							break;
						case 4:
							timer.cancel();
							TimeTextView.setText("15:00");
							millisInFuture = 15*60*1000;
							button_set_timer.setBackgroundResource(R.drawable.timer_actif);
							break;
						case 5:
							timer.cancel();
							TimeTextView.setText("30:00");
							millisInFuture = 30*60*1000;
							button_set_timer.setBackgroundResource(R.drawable.timer_actif);
							break;
						case 6:
							timer.cancel();
							TimeTextView.setText("60:00");
							millisInFuture = 60*60*1000;
							button_set_timer.setBackgroundResource(R.drawable.timer_actif);
							break;
						case 7:
							timer.cancel();
							TimeTextView.setText("--:--");
							// A 1 ms value marks the endless setting; the code below checks for it
							// and never starts that timer.
							millisInFuture = 1;
							button_set_timer.setBackgroundResource(R.drawable.timer_actif);
							break;
						case 8:
							timer.cancel();
							TimeTextView.setText("00:00");
							millisInFuture = 0;
							button_set_timer.setBackgroundResource(R.drawable.timer_inactif);
							break;
							default:
								timer.cancel();
								TimeTextView.setText("00:00");
								millisInFuture = 0;
								button_set_timer.setBackgroundResource(R.drawable.timer_inactif);
							break;
					}
					if (m_player != null) {
						// Example: index 2 gives 300000 ms, so this timer ticks once a second from
						// 05:00 and calls stop() at zero.
						timer = new CounterClass(millisInFuture, 1000);
						// With no timer the clip is set not to loop.
						if (millisInFuture == 0)
						{
							m_player.setLooping(false); //if disable timer, set comportement when media act finish
						} else if(millisInFuture == 1) //infinit boucle
						{
							// The endless setting builds a timer but keeps it cancelled and shows
							// "--:--".
							timer.cancel();
							TimeTextView.setText("--:--");
						}
						else
						{
							timer.start();
						}
					}else if (m_player == null)
					{
						Toast.makeText(getActivity(), "No mediaplayer",Toast.LENGTH_SHORT).show();
					}
					// Set after any OK result, including the cases that turn the timer off.
					MainActivity activity = (MainActivity) getActivity();
					activity.TIMER = 1;
				}
			}
		}

		NumberPicker np;
		/**
		 * Opens the duration picker only when a player exists; the choice returns through
		 * onActivityResult under TIME_REQUEST.
		 */
		private void getmodal()
		{
			if(m_player != null)
			{
				Intent intent = new Intent(getActivity(), TimerItemsActivity.class);
				startActivityForResult(intent, TIME_REQUEST);
			}
			TextView countryName = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.cities_layout, null)
					.findViewById(R.id.country_name);
		}

		@Override
		public void onStop()
		{
			super.onStop();
		}

		/**
		 * Order matters: queued updates are dropped and the timer cancelled before the release, so
		 * neither the updater nor onFinish's stop() touches a released player.
		 */
		@Override
		public void onDestroyView()
		{
			super.onDestroyView();
			handler.removeCallbacksAndMessages(null);
			timer.cancel();
			m_player.release();
		}


		//stop the player
		public void stop() {
			// Pauses and rewinds rather than calling MediaPlayer.stop, so the player stays
			// prepared and can restart from zero. Also cancels the sleep timer and resets the
			// clock; called by the stop button and by CounterClass.onFinish.
			m_player.pause();
			m_player.seekTo(0);
			timer.cancel();
			TimeTextView.setText("00:00");
			seekBar.setProgress(0);
			m_player.setLooping(false);
			buttonPlayStop.setBackgroundResource(R.drawable.play);

		}

		//play a clip
		public void play(int resourceId) {

			// Releases the old player before creating the new one, so only one player is held.
			// MediaPlayer.create returns an already prepared player, so start can follow at once.
			this.resourceId = resourceId;
			if (m_player.isPlaying()) {
				m_player.stop();
			}
			m_player.release();
			m_player = MediaPlayer.create(getActivity(), resourceId);
			m_player.start();
			// Marks later halts as "stop", so a clip that plays to its end is rewound by the
			// updater.
			is_pause_stop="stop";
			// The bar's range is the clip length in milliseconds, matching the positions passed to
			// seekTo.
			seekBar.setMax(m_player.getDuration());
			startPlayProgressUpdater();
			seekBar.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					seekChange(v);
					return false;
				}
			});
			buttonPlayStop.setBackgroundResource(R.drawable.pause);
			// The play/pause button gets its listener only here, so it does nothing until the
			// first clip is played.
			buttonPlayStop.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					buttonClick();
				}
			});
		}
}
