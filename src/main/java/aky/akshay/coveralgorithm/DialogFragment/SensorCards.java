/*
 * Shows a dialog holding a card list for choosing the sensor configuration. The list is a heading,
 * seven flip-cover options, a second heading and five pocket options, so the options sit at
 * positions 1–7 and 9–13. Tapping an option stores the entry of sensor_config_values at the same
 * position under the sensor_config preference. Every tap dismisses the dialog. A long press on the
 * pocket heading opens PocketTutorialDialog. Card positions are used directly as array indexes, so
 * the order of the adds here must match the order of the array resource.
 */
package aky.akshay.coveralgorithm.DialogFragment;

import aky.akshay.coveralgorithm.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.afollestad.cardsui.Card;
import com.afollestad.cardsui.CardAdapter;
import com.afollestad.cardsui.CardBase;
import com.afollestad.cardsui.CardHeader;
import com.afollestad.cardsui.CardListView;

@SuppressLint("NewApi")
public class SensorCards extends DialogFragment {

	public static SensorCards newInstance(int title) {
		SensorCards fragment = new SensorCards();
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		View sensor_mode = LayoutInflater.from(getActivity()).inflate(
				R.layout.sensor_cards, null);

		CardListView cardsList = (CardListView) sensor_mode
				.findViewById(R.id.cardsList);
		// The adapter tints its cards with the green_dark accent.
		final CardAdapter<Card> cardsAdapter = new CardAdapter<Card>(
				getActivity()).setAccentColorRes(R.color.green_dark);

		cardsAdapter.add(new CardHeader(getString(R.string.flip_cover_title)));
	
		cardsAdapter.add(new Card(getString(R.string.sensor_proximity_test_title)));
		cardsAdapter.add(new Card(getString(R.string.sensor_light_test_title), getString(R.string.tablet_users)));
		cardsAdapter.add(new Card(getString(R.string.sensor_magnet_test_title)));
		cardsAdapter.add(new Card(getString(R.string.fuse_proximity_light)));
		cardsAdapter.add(new Card(getString(R.string.fuse_shake_proximity)));
		cardsAdapter.add(new Card(getString(R.string.fuse_proximity_magnetic)));
		cardsAdapter.add(new Card(getString(R.string.fuse_light_magnetic), getString(R.string.tablet_users)));
		
		// This heading lands at position 8, the only index the long-click handler acts on.
		cardsAdapter.add(new CardHeader(getString(R.string.pocket_title)));

		cardsAdapter.add(new Card(getString(R.string.sensor_proximity_test_title)));
		cardsAdapter.add(new Card(getString(R.string.sensor_accelerometer_test_title)));
		cardsAdapter.add(new Card(getString(R.string.fuse_shake_proximity)));
		cardsAdapter.add(new Card(getString(R.string.split_proximity_shake)));
		cardsAdapter.add(new Card(getString(R.string.split_proximity_shake_prox_pocket)));
		
		// The array is read once and indexed by card position, so it needs at least 14 entries;
		// indexes 0 and 8 belong to the headings and are never stored.
		final String[] sensor_pref = getResources().getStringArray(
				R.array.sensor_config_values);

		cardsList.setAdapter(cardsAdapter);
		cardsList.setOnCardClickListener(new CardListView.CardClickListener() {

			@Override
			public void onCardClick(int index, CardBase card, View view) {
				
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor mEditor = pref.edit();
				
				// Heading positions 0 and 8 match no case and write nothing, but the dialog is
				// still dismissed below.
				switch(index)	{
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					Log.d("SensorCards",sensor_pref[index]);
					// apply updates the in-memory preferences at once and writes to disk in the
					// background.
					mEditor.putString("sensor_config", sensor_pref[index]).apply();
					break;
				case 9:
				case 10:
				case 11:
					Log.d("SensorCards",sensor_pref[index]);
					mEditor.putString("sensor_config", sensor_pref[index]).apply();
					break;
				// Positions 12 and 13 are the two split pocket modes; besides storing the value,
				// they also show the hint_split toast.
				case 12:
				case 13:
					Log.d("SensorCards",sensor_pref[index]);
					mEditor.putString("sensor_config", sensor_pref[index]).apply();
					Toast.makeText(getActivity(), R.string.hint_split, Toast.LENGTH_SHORT).show();
					break;
				}
				// This runs after every tap, including taps on the headings.
				SensorCards.this.dismiss();
			}
		});
		cardsList.setOnCardLongClickListener(new CardListView.CardLongClickListener() {
			
			@Override
			public boolean onCardLongClick(int index, CardBase card, View view) {
				switch(index)	{
				case 8:
					// The tutorial is shown with this fragment's tag through the same fragment
					// manager, so it appears on top of this dialog.
					PocketTutorialDialog.newInstance(0).show(getFragmentManager(), getTag());
					break;
				}
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
		return new AlertDialog.Builder(getActivity()).setView(sensor_mode)
				.create();
	}
}
