/*
 * Tests sorting, searching, item details, sharing and the about dialog. setUp marks storage as
 * mounted and writes docs with three files of distinct sizes and dates, plus a subfolder holding
 * report.pdf. It also writes other/report.txt outside docs, then opens docs. Search results
 * replace the list until Back is pressed, and both sorting and searching refuse to run at home.
 */
package com.solletro.efm.GUI;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.solletro.efm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FindTest {
	/**
	 * Options menu item ids sent through clickMenuItem: 2 sorts, 3 searches, 5 opens the about
	 * dialog.
	 */
	static final int MENU_SORT = 2, MENU_SEARCH = 3, MENU_INFO = 5;
	File sd;
	AppDriver app;

	@Before
	public void setUp() throws Exception {
		sd = Environment.getExternalStorageDirectory();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(sd, "docs/deep").mkdirs();
		new File(sd, "other").mkdirs();
		file("docs/b.txt", 300, 3000);
		file("docs/a.jpg", 100, 2000);
		file("docs/c.log", 200, 1000);
		file("docs/deep/report.pdf", 10, 1000);
		file("other/report.txt", 10, 1000);
		app = new AppDriver();
		app.tap("SD Card");
		app.tap("docs");
	}

	void file(String name, int size, long modified) throws Exception {
		File file = new File(sd, name);
		Files.write(file.toPath(), new byte[size]);
		// The value is scaled to milliseconds, so 3000 becomes 3,000,000,000 ms. b.txt is newest,
		// then a.jpg, then c.log.
		file.setLastModified(modified * 1000000L);
	}

	/**
	 * Method 0 leaves every radio button unchecked. The tests show that the positive button sorts
	 * ascending and the negative button descending, with folders always kept first.
	 */
	void sort(int method, int button) {
		app.menu(MENU_SORT);
		if (method != 0) {
			((RadioGroup) AppDriver.dialog().findViewById(R.id.rblSort)).check(method);
		}
		AppDriver.press(button);
	}

	@Test
	public void sortByNameDateSizeAndType() throws Exception {
		// The negative button reverses name order: c.log, b.txt, a.jpg. Type ordering works on the
		// extension, so the later negative sort gives txt, log, jpg.
		sort(R.id.rblsort_name, BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("..", "deep", "c.log", "b.txt", "a.jpg"), app.rows());
		sort(R.id.rblsort_date, BUTTON_POSITIVE);
		assertEquals(Arrays.asList("..", "deep", "c.log", "a.jpg", "b.txt"), app.rows());
		sort(R.id.rblsort_size, BUTTON_POSITIVE);
		assertEquals(Arrays.asList("..", "deep", "a.jpg", "c.log", "b.txt"), app.rows());
		sort(R.id.rblsort_type, BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("..", "deep", "b.txt", "c.log", "a.jpg"), app.rows());
	}

	@Test
	public void sortNeedsAMethodAndAFolder() throws Exception {
		sort(0, BUTTON_POSITIVE);
		assertEquals("Please select a sort method.", AppDriver.message());
		app.home();
		app.menu(MENU_SORT);
		assertEquals("Open a folder to sort.", AppDriver.message());
	}

	/**
	 * type is a spinner position and location a radio id in the search dialog.
	 */
	void search(String words, int type, int location) {
		app.menu(MENU_SEARCH);
		AppDriver.type(R.id.txt_search_criteria, words);
		((Spinner) AppDriver.dialog().findViewById(R.id.dpl_search_type)).setSelection(type);
		((RadioGroup) AppDriver.dialog().findViewById(R.id.rbl_search_location)).check(location);
		AppDriver.press(BUTTON_POSITIVE);
	}

	@Test
	public void searchCurrentFolderOrSdCardThenBack() throws Exception {
		// "REPORT" finds report.pdf in the subfolder regardless of case; other/report.txt lies
		// outside docs and is not found.
		search("REPORT", 0, R.id.rbl_current_folder);
		assertEquals("Search result", app.header());
		assertEquals(Arrays.asList("report.pdf"), app.rows());
		View menu = app.longPress("report.pdf");
		// Results hide rename and delete but keep copy.
		assertEquals(View.GONE, menu.findViewById(R.id.ctx_action_rename).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.ctx_action_delete).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.ctx_action_copy).getVisibility());

		app.activity.onBackPressed();
		assertEquals("docs", app.header());

		search("report", 4, R.id.rbl_sdcard);
		assertEquals(Arrays.asList("report.pdf"), app.rows());
		app.activity.onBackPressed();
		search("a", 1, R.id.rbl_sdcard);
		assertEquals(Arrays.asList("a.jpg"), app.rows());
		app.activity.onBackPressed();
		// Searching the whole card finds both report files.
		search("report", 0, R.id.rbl_sdcard);
		assertEquals(2, app.rows().size());
		assertTrue(app.rows().contains("report.txt"));
	}

	@Test
	public void searchMistakes() throws Exception {
		search("", 0, R.id.rbl_current_folder);
		assertEquals("Please enter the words to search for.", AppDriver.message());

		search("nothing", 2, R.id.rbl_sdcard);
		assertEquals("No items found.", AppDriver.message());
		// After "No items found" the search dialog is still showing behind the message, second to
		// last, with its words, location and type kept.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		Dialog again = shown.get(shown.size() - 2);
		assertTrue(again.isShowing());
		assertEquals("nothing", ((EditText) again.findViewById(R.id.txt_search_criteria)).getText().toString());
		assertEquals(R.id.rbl_sdcard, ((RadioGroup) again.findViewById(R.id.rbl_search_location)).getCheckedRadioButtonId());
		assertEquals(2, ((Spinner) again.findViewById(R.id.dpl_search_type)).getSelectedItemPosition());

		// With the card unmounted, a card-wide search is refused while a current-folder search
		// still works.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		search("report", 0, R.id.rbl_sdcard);
		assertEquals("The SD card is not mounted.", AppDriver.message());
		search("report", 0, R.id.rbl_current_folder);
		assertEquals(Arrays.asList("report.pdf"), app.rows());

		app.home();
		app.menu(MENU_SEARCH);
		assertEquals("Open a folder to search in.", AppDriver.message());
	}

	@Test
	public void detailsOfAFolderAndAFile() throws Exception {
		app.itemMenu("deep", R.id.ctx_action_details);
		View details = AppDriver.popup();
		assertEquals("deep", AppDriver.text(details, R.id.file_detail_name));
		assertEquals(new File(sd, "docs/deep").getPath(), AppDriver.text(details, R.id.ctx_file_name));
		assertEquals("Folder", AppDriver.text(details, R.id.file_detail_type_name));
		// deep holds only report.pdf, hence "1 items". Its 10 bytes are 10 / 1024 ≈ 0.0098 KB,
		// shown as "0.01 KB".
		assertEquals("1 items", AppDriver.text(details, R.id.file_detail_item_count));
		assertEquals("0.01 KB", AppDriver.text(details, R.id.file_detail_size));
		// The permission text is in ls style, so a readable, writable folder starts "drwx".
		assertTrue(AppDriver.text(details, R.id.file_detail_permission).startsWith("drwx"));
		assertTrue(AppDriver.text(details, R.id.file_detail_modify_date).length() > 0);

		app.itemMenu("c.log", R.id.ctx_action_details);
		assertEquals("LOG file", AppDriver.text(AppDriver.popup(), R.id.file_detail_type_name));
	}

	@Test
	public void shareOffersTheFile() throws Exception {
		app.itemMenu("b.txt", R.id.ctx_action_share);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND intent whose stream extra is the file's URI.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(sd, "docs/b.txt")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aboutShowsVersionAndRates() throws Exception {
		app.menu(MENU_INFO);
		assertEquals("1.0", ((android.widget.TextView) AppDriver.dialog().findViewById(R.id.txtAppVersion)).getText().toString());
		// The positive button of the about dialog starts the store's page for this app.
		AppDriver.press(BUTTON_POSITIVE);
		Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.solletro.efm"), rate.getData());
	}
}
