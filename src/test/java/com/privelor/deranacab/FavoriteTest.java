/*
 * Tests of the favourites screen. Pairs added through its dialog are written to From.txt and
 * To.txt under sdcard/TaxiService and must still be listed when the screen is opened again.
 * Tapping a pair offers two buttons: one books the pair in MainActivity and the other deletes it
 * from both files.
 */
package com.privelor.deranacab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privelor.deranaairport.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FavoriteTest extends Host {

	static ListView list(Favorite favorite) {
		return (ListView) favorite.findViewById(R.id.listView);
	}

	// Taps the pair at this place and the dialog's button.
	static void choose(Favorite favorite, int position, int button) {
		// The position is also passed as the item id, and no row view is given.
		list(favorite).performItemClick(null, position, position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void addedPairsAreListedAndBookedFrom() throws Exception {
		Favorite favorite = open(Favorite.class);
		for (String to : new String[] { "Airport", "Negombo" }) {
			click(favorite, R.id.btnAdd);
			AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog's own layout: child 1 starts the location lookup and child 2 is the
			// drop-off field.
			ViewGroup fields = (ViewGroup) shadowOf(add).getView();
			if (to.equals("Airport")) {
				fields.getChildAt(1).performClick();
				locate(favorite, 6.9, 79.85);
				assertFalse(loading());
				fields.getChildAt(1).performClick();
				locate(favorite, 6.9, 79.85, "12 Galle Road", "Colombo", "Sri Lanka");
				locate(favorite, 7.0, 79.9, "Elsewhere");
			} else
				favorite.fromET.setText("Colombo Fort");
			((EditText) fields.getChildAt(2)).setText(to);
			// In this dialog the negative button adds the pair.
			add.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();
		}

		// A fresh screen reads the files again, so the count proves the pairs were saved and not
		// only kept in memory.
		favorite = open(Favorite.class);
		ListView list = list(favorite);
		assertEquals(2, list.getAdapter().getCount());
		TextView from = (TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.locationFrom);
		assertEquals("12 Galle Road,Colombo,Sri Lanka", from.getText().toString());

		// On a tapped pair the negative button books it and the positive one deletes it.
		choose(favorite, 1, AlertDialog.BUTTON_NEGATIVE);
		MainActivity main = (MainActivity) next(favorite);
		assertEquals("Colombo Fort", text(main, R.id.fromDetails));
		assertEquals("Negombo", text(main, R.id.toDetails));
	}

	@Test
	public void deleteKeepsTheOtherPair() throws Exception {
		Files.createDirectories(Paths.get("sdcard/TaxiService"));
		// Line i of From.txt pairs with line i of To.txt, so deleting position 0 must remove the
		// first line of both files.
		Files.write(Paths.get("sdcard/TaxiService/From.txt"), Arrays.asList("Pettah", "Borella"));
		Files.write(Paths.get("sdcard/TaxiService/To.txt"), Arrays.asList("Airport", "Kelaniya"));
		Favorite favorite = open(Favorite.class);
		choose(favorite, 0, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, list(favorite).getAdapter().getCount());
		assertEquals(Arrays.asList("Borella"), Files.readAllLines(Paths.get("sdcard/TaxiService/From.txt")));
		assertEquals(Arrays.asList("Kelaniya"), Files.readAllLines(Paths.get("sdcard/TaxiService/To.txt")));
	}
}
