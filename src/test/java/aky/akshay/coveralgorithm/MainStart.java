/*
 * Starts Main the way the launcher would and prints what a user would see on screen: the action
 * bar's custom title, the state of the four toggles, and every drawer row with its index.
 */
package aky.akshay.coveralgorithm;

import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start: runs Main as the launcher does, in Robolectric, and prints its screen.
// mvn -q test -Dtest=MainStart
@RunWith(RobolectricTestRunner.class)
public class MainStart {

	@Test
	public void start() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		System.out.println("Title: " + ((TextView) main.getActionBar().getCustomView()).getText());
		// Each toggle prints as "[x]" when checked and "[ ]" otherwise, followed by its label.
		for (int id : new int[] { R.id.automaton_sensor, R.id.admin, R.id.landscape_monitor, R.id.app_monitor }) {
			CompoundButton toggle = (CompoundButton) main.findViewById(id);
			System.out.println("[" + (toggle.isChecked() ? "x" : " ") + "] " + toggle.getText());
		}
		ListAdapter drawer = ((ListView) main.findViewById(R.id.left_drawer)).getAdapter();
		System.out.println("Drawer:");
		for (int i = 0; i < drawer.getCount(); i++) {
			// Enabled rows keep their label in action_text. Disabled rows are section headers and
			// keep theirs in action_headers, so the id has to match the row type or findViewById
			// finds nothing.
			TextView row = (TextView) drawer.getView(i, null, null).findViewById(
					drawer.isEnabled(i) ? R.id.action_text : R.id.action_headers);
			// Only enabled rows are indented, which makes the printout read as headers with their
			// entries under them.
			System.out.println((drawer.isEnabled(i) ? "  " : "") + i + " " + row.getText());
		}
	}
}
