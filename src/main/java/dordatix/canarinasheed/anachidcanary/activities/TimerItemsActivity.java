package dordatix.canarinasheed.anachidcanary.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import dordatix.canarinasheed.anachidcanary.R;

/**
 * Lists the sleep timer's choices in the order of PlayerFragment.onActivityResult's switch and
 * returns the index of the one tapped as the "time" extra; Back returns no result.
 */
public class TimerItemsActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, R.layout.cities_layout, R.id.country_name,
				getResources().getStringArray(R.array.times)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("time", position));
		finish();
	}
}
