package com.solletro.efm.GUI;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solletro.efm.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user would: starts the manifest's launcher activity, reads and taps the
 * rows of the list, opens menus and answers dialogs.
 */
class AppDriver {
	final Activity activity;

	AppDriver() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		activity = Robolectric.buildActivity(launcher, intent).setup().get();
		settle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the rows' icon threads report to the main thread, as a user's pause would. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Idles the main thread until the condition holds, as background tasks finish. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		idle();
	}

	String header() {
		return ((TextView) activity.findViewById(R.id.txtHeaderFolderPath)).getText().toString();
	}

	ListView list() {
		return (ListView) activity.findViewById(R.id.listViewFiles);
	}

	/** Each row as the screen draws it. */
	View row(int position) {
		return list().getAdapter().getView(position, null, list());
	}

	static String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		return view == null ? "" : view.getText().toString();
	}

	List<String> rows() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			names.add(text(row(i), R.id.txtListItemName));
		}
		return names;
	}

	int position(String name) {
		int position = rows().indexOf(name);
		if (position < 0) {
			throw new AssertionError(name + " is not in " + rows());
		}
		return position;
	}

	void tap(String name) throws InterruptedException {
		int position = position(name);
		settle();
		shadowOf(list()).performItemClick(position);
		settle();
	}

	/** The latest popup's view: the item menu or the details. */
	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Long-presses the row and gives the item menu that opens. */
	View longPress(String name) {
		int position = position(name);
		list().getOnItemLongClickListener().onItemLongClick(list(), row(position), position, position);
		return popup();
	}

	/** Long-presses the row, then taps the item menu's action. */
	void itemMenu(String name, int action) throws InterruptedException {
		View menu = longPress(name);
		settle();
		menu.findViewById(action).performClick();
		settle();
	}

	void home() {
		activity.findViewById(R.id.btnHeaderNaviHome).performClick();
	}

	void menu(int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Types into a text field of the latest dialog. */
	static void type(int id, String text) {
		((EditText) dialog().findViewById(id)).setText(text);
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}
}
