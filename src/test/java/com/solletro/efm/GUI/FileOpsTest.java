/*
 * Covers creating, renaming, deleting, copying, cutting and pasting on the storage root through
 * the item menu and the options menu. setUp builds dir/sub/deep.bin, dir/top.txt, a.txt and an
 * empty target folder; a.txt and deep.bin hold 300 KB so their copies can be compared byte for
 * byte. A paste runs behind a progress dialog, and the paste helper waits for it to close, then
 * checks that its bar reached 100. Pasting onto a name already taken puts "(1) " in front of it,
 * and a failed cut leaves its source in place.
 */
package com.solletro.efm.GUI;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ProgressBar;

import com.solletro.efm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileOpsTest {
	/**
	 * Options menu item ids sent directly through clickMenuItem: 0 adds a folder and 1 pastes.
	 */
	static final int MENU_ADD_FOLDER = 0, MENU_PASTE = 1;
	File sd;
	AppDriver app;
	byte[] data = new byte[300 * 1024];

	@Before
	public void setUp() throws Exception {
		sd = Environment.getExternalStorageDirectory();
		new File(sd, "dir/sub").mkdirs();
		new File(sd, "target").mkdirs();
		Files.write(new File(sd, "dir/sub/deep.bin").toPath(), data);
		Files.write(new File(sd, "dir/top.txt").toPath(), "top".getBytes());
		Files.write(new File(sd, "a.txt").toPath(), data);
		app = new AppDriver();
		app.tap("SD Card");
	}

	/**
	 * The new-folder dialog's name field; rename uses the same field id.
	 */
	void newFolder(String name) throws Exception {
		AppDriver.type(R.id.txtNewFolderName, name);
		AppDriver.press(BUTTON_POSITIVE);
	}

	@Test
	public void newFolderFromMenuBesideItemAndInsideParentRow() throws Exception {
		app.menu(MENU_ADD_FOLDER);
		newFolder("made");
		assertTrue(new File(sd, "made").isDirectory());
		assertTrue(app.rows().contains("made"));

		app.tap("dir");
		// From a file's item menu the new folder goes beside the file; from the ".." row it goes
		// inside the folder being shown.
		app.itemMenu("top.txt", R.id.ctx_action_add_folder);
		newFolder("beside");
		assertTrue(new File(sd, "dir/beside").isDirectory());
		assertTrue(app.rows().contains("beside"));

		app.itemMenu("..", R.id.ctx_action_add_folder);
		newFolder("inside");
		assertTrue(new File(sd, "dir/inside").isDirectory());
		assertEquals("dir", app.header());
		assertTrue(app.rows().contains("inside"));
	}

	@Test
	public void newFolderRefusesEmptyExistingAndHome() throws Exception {
		app.menu(MENU_ADD_FOLDER);
		newFolder("");
		assertEquals("The name cannot be empty.", AppDriver.message());

		app.menu(MENU_ADD_FOLDER);
		// A name that already exists is refused, and the message carries the folder's full path.
		newFolder("dir");
		assertEquals("Cannot create the folder " + new File(sd, "dir").getPath(), AppDriver.message());

		// At home the menu item itself answers with a message instead of opening the name dialog.
		app.home();
		app.menu(MENU_ADD_FOLDER);
		assertEquals("A folder cannot be created here.", AppDriver.message());
	}

	@Test
	public void renameAndTheMistakesItChecks() throws Exception {
		app.itemMenu("a.txt", R.id.ctx_action_rename);
		AppDriver.type(R.id.txtNewFolderName, "renamed.txt");
		AppDriver.press(BUTTON_POSITIVE);
		assertTrue(new File(sd, "renamed.txt").exists());
		assertFalse(new File(sd, "a.txt").exists());
		assertTrue(app.rows().contains("renamed.txt"));

		app.itemMenu("renamed.txt", R.id.ctx_action_rename);
		AppDriver.type(R.id.txtNewFolderName, "");
		AppDriver.press(BUTTON_POSITIVE);
		assertEquals("The name cannot be empty.", AppDriver.message());

		// Clearing write permission for everyone makes rename show the "No permission" dialog
		// instead of the name dialog.
		new File(sd, "renamed.txt").setWritable(false, false);
		app.itemMenu("renamed.txt", R.id.ctx_action_rename);
		assertEquals("No permission", org.robolectric.Shadows.shadowOf(AppDriver.dialog()).getTitle().toString());
		assertTrue(AppDriver.message().startsWith("You have no permission to change renamed.txt"));
	}

	@Test
	public void deleteFolderWithAllItHolds() throws Exception {
		app.itemMenu("dir", R.id.ctx_action_delete);
		assertEquals("Delete the folder dir and everything in it?", AppDriver.message());
		AppDriver.press(BUTTON_POSITIVE);
		assertFalse(new File(sd, "dir").exists());
		assertFalse(app.rows().contains("dir"));
	}

	/**
	 * The bar is fetched while the paste dialog is the latest dialog; its final value is read
	 * after that dialog has closed.
	 */
	void paste(int progressBar) throws Exception {
		ProgressBar bar = (ProgressBar) AppDriver.dialog().findViewById(progressBar);
		AppDriver.waitUntil(() -> !AppDriver.dialog().isShowing());
		assertEquals(100, bar.getProgress());
	}

	@Test
	public void copyFileThenPasteFromMenuOnceOnly() throws Exception {
		app.itemMenu("a.txt", R.id.ctx_action_copy);
		app.tap("target");
		app.menu(MENU_PASTE);
		paste(R.id.progressBarPaste);
		assertArrayEquals(data, Files.readAllBytes(new File(sd, "target/a.txt").toPath()));
		assertTrue(new File(sd, "a.txt").exists());
		assertTrue(app.rows().contains("a.txt"));

		// A copy pastes once: afterwards the clipboard is empty.
		app.menu(MENU_PASTE);
		assertEquals("The clipboard is empty.", AppDriver.message());
	}

	@Test
	public void copyOntoExistingNameAddsPrefixAndCutMovesTheFile() throws Exception {
		app.itemMenu("a.txt", R.id.ctx_action_copy);
		// Pasting from a.txt's own menu pastes beside it in the root, where the name is taken,
		// giving "(1) a.txt".
		app.itemMenu("a.txt", R.id.ctx_action_paste);
		paste(R.id.progressBarPaste);
		assertArrayEquals(data, Files.readAllBytes(new File(sd, "(1) a.txt").toPath()));
		assertTrue(app.rows().contains("(1) a.txt"));

		app.itemMenu("(1) a.txt", R.id.ctx_action_cut);
		app.tap("target");
		// Pasting from the ".." row pastes into the folder being shown, here target.
		app.itemMenu("..", R.id.ctx_action_paste);
		paste(R.id.progressBarPaste);
		assertFalse(new File(sd, "(1) a.txt").exists());
		assertArrayEquals(data, Files.readAllBytes(new File(sd, "target/(1) a.txt").toPath()));
	}

	/** Pastes in the same folder, where "(1) " + name is a folder that takes no file. */
	void cutAndPasteOntoAFolder(String name, String blocked) throws Exception {
		// For a.txt the blocked path is "(1) a.txt" itself. For dir it is a folder named top.txt
		// inside "(1) dir", so the copy of that one file fails.
		new File(sd, blocked).mkdirs();
		app.itemMenu(name, R.id.ctx_action_cut);
		app.menu(MENU_PASTE);
		// The message is empty until the result dialog appears, which marks the end of the
		// background paste.
		AppDriver.waitUntil(() -> !AppDriver.message().isEmpty());
		assertEquals("Not everything could be pasted. Nothing cut was removed.", AppDriver.message());
	}

	@Test
	public void cutKeepsItsSourceWhenThePasteCannotWrite() throws Exception {
		cutAndPasteOntoAFolder("a.txt", "(1) a.txt");
		assertArrayEquals(data, Files.readAllBytes(new File(sd, "a.txt").toPath()));

		// After the failed cut of dir, the whole source tree must still be in place.
		cutAndPasteOntoAFolder("dir", "(1) dir/top.txt");
		assertArrayEquals(data, Files.readAllBytes(new File(sd, "dir/sub/deep.bin").toPath()));
		assertTrue(new File(sd, "dir/top.txt").exists());
	}

	@Test
	public void pasteRefusedAtHome() throws Exception {
		app.itemMenu("a.txt", R.id.ctx_action_copy);
		app.home();
		app.menu(MENU_PASTE);
		assertEquals("Nothing can be pasted here.", AppDriver.message());
	}

	@Test
	public void copyAndCutFolderTree() throws Exception {
		app.itemMenu("dir", R.id.ctx_action_copy);
		app.tap("target");
		app.menu(MENU_PASTE);
		// A folder paste shows an overall bar as well as one for the current file; both must end
		// at 100.
		ProgressBar overall = (ProgressBar) AppDriver.dialog().findViewById(R.id.progressBarOverall);
		paste(R.id.progressBarCurrent);
		assertEquals(100, overall.getProgress());
		assertArrayEquals(data, Files.readAllBytes(new File(sd, "target/dir/sub/deep.bin").toPath()));
		assertEquals("top", new String(Files.readAllBytes(new File(sd, "target/dir/top.txt").toPath())));
		assertTrue(app.rows().contains("dir"));

		app.itemMenu("dir", R.id.ctx_action_cut);
		// The cut comes from target, and the paste goes into the root, where dir exists, so the
		// tree lands as "(1) dir" and target/dir is removed.
		app.tap("..");
		app.menu(MENU_PASTE);
		paste(R.id.progressBarCurrent);
		assertFalse(new File(sd, "target/dir").exists());
		assertArrayEquals(data, Files.readAllBytes(new File(sd, "(1) dir/sub/deep.bin").toPath()));
	}
}
