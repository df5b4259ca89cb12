package dordatix.canarinasheed.anachidcanary.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import dordatix.canarinasheed.anachidcanary.fragments.PlayerFragment;

/**
 * Hosts PlayerFragment, the first and only screen.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * 0 while the timer list is open, 1 once it returned a time; PlayerFragment sets it.
	 */
	public int TIMER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PlayerFragment()).commit();
	}

	/**
	 * Goes back from the given fragment; from PlayerFragment.ENTREE, the first screen, that leaves
	 * the app as Back does.
	 */
	public void backFragment(int fragment) {
		if (fragment == PlayerFragment.ENTREE)
			finish();
	}
}
