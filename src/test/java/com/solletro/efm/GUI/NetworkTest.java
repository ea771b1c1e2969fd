/*
 * Runs against an SMB server whose shared folder lies on local disk under the "smb.dir" system
 * property, so server-side effects are checked by reading files. setUp empties the share and
 * writes a docs folder with a subfolder, two text files and a 64 KB file. Network listings load in
 * the background, so open waits for rows after each tap. The tests browse servers, shares and
 * folders, download files and folders to external storage, rename and delete on the share, and
 * read details.
 */
package com.solletro.efm.GUI;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.solletro.efm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Runs against the test SMB server that .ci/smb-start runs, through the share's folder on disk.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	File share = new File(System.getProperty("smb.dir"), "share");
	/**
	 * The server's browse list file, which noServerFound overwrites for a while.
	 */
	File browseList = new File(System.getProperty("smb.dir"), "cache/browse.dat");
	AppDriver app;

	@Before
	public void setUp() throws Exception {
		for (File old : share.listFiles()) {
			// waitFor lets each removal finish before the new files are written.
			Runtime.getRuntime().exec(new String[] { "rm", "-rf", old.getPath() }).waitFor();
		}
		new File(share, "docs/sub").mkdirs();
		Files.write(new File(share, "docs/sub/deep.txt").toPath(), "deep".getBytes());
		Files.write(new File(share, "docs/note.txt").toPath(), "hello".getBytes());
		Files.write(new File(share, "a.txt").toPath(), new byte[64 * 1024]);
		app = new AppDriver();
	}

	void open(String name) throws Exception {
		app.tap(name);
		// The list is empty until the background listing reports, so waiting for a row marks the
		// end of loading. waitUntil does not fail by itself; the assertions after it do.
		AppDriver.waitUntil(() -> app.list().getAdapter().getCount() > 0);
	}

	void openShare() throws Exception {
		open("Network Share");
		open("TESTSRV");
		open("share");
	}

	@Test
	public void browseServersSharesAndFolders() throws Exception {
		open("Network Share");
		assertEquals("Available Devices", app.header());
		assertEquals(Arrays.asList("TESTSRV"), app.rows());
		open("TESTSRV");
		assertTrue(app.rows().contains("share"));
		open("share");
		assertEquals(Arrays.asList("..", "docs", "a.txt"), app.rows());
		assertEquals("2 items", AppDriver.text(app.row(1), R.id.txtListItemOrType));
		open("docs");
		assertEquals("docs", app.header());
		assertEquals(Arrays.asList("..", "sub", "note.txt"), app.rows());
		open("..");
		assertEquals(Arrays.asList("..", "docs", "a.txt"), app.rows());

		app.tap("a.txt");
		assertEquals("Files on a network share cannot be opened. Download them first.", AppDriver.message());
	}

	@Test
	public void noServerFound() throws Exception {
		byte[] servers = Files.readAllBytes(browseList.toPath());
		// The saved bytes are written back in finally, so later tests find the server even if this
		// one fails.
		Files.write(browseList.toPath(), "\"WORKGROUP\" c0001000 \"TESTSRV\" \"WORKGROUP\"\n".getBytes());
		try {
			open("Network Share");
			assertEquals("No server was found on the network.", AppDriver.message());
		} finally {
			Files.write(browseList.toPath(), servers);
		}
	}

	void download(String name) throws Exception {
		app.itemMenu(name, R.id.ctx_action_download);
		ProgressBar progress = (ProgressBar) AppDriver.dialog().findViewById(R.id.progressBarDownload);
		// The bar is fetched from the download dialog before waiting; the download is done once it
		// reads 100.
		AppDriver.waitUntil(() -> progress.getProgress() == 100);
	}

	@Test
	public void downloadFileAndFolder() throws Exception {
		File downloads = new File(Environment.getExternalStorageDirectory(), "EasyFileManager/Download");
		openShare();
		download("a.txt");
		assertEquals(64 * 1024, new File(downloads, "a.txt").length());

		download("docs");
		assertEquals("deep", new String(Files.readAllBytes(new File(downloads, "docs/sub/deep.txt").toPath())));
		assertEquals("hello", new String(Files.readAllBytes(new File(downloads, "docs/note.txt").toPath())));

		// A taken name gets "(1) ", the third time inside the folder being filled too.
		download("docs");
		download("docs");
		assertEquals("deep", new String(Files.readAllBytes(new File(downloads, "(1) docs/(1) sub/deep.txt").toPath())));

		// A file gone from the server when it is read is an error, not 100 %.
		new File(share, "a.txt").delete();
		// The file is deleted on disk while its row is still listed, so the read fails during the
		// download.
		app.itemMenu("a.txt", R.id.ctx_action_download);
		// The download dialog is gone once the latest dialog no longer holds its bar, which is
		// when the error message has replaced it.
		AppDriver.waitUntil(() -> AppDriver.dialog().findViewById(R.id.progressBarDownload) == null);
		assertEquals("The download failed.", AppDriver.message());
	}

	@Test
	public void renameAndDeleteOnTheShare() throws Exception {
		openShare();
		app.itemMenu("a.txt", R.id.ctx_action_rename);
		AppDriver.type(R.id.txtNewFolderName, "");
		AppDriver.press(BUTTON_POSITIVE);
		assertEquals("The name cannot be empty.", AppDriver.message());

		app.itemMenu("a.txt", R.id.ctx_action_rename);
		AppDriver.type(R.id.txtNewFolderName, "b.txt");
		AppDriver.press(BUTTON_POSITIVE);
		// Rename reloads the listing in the background, so the rows are read only after they are
		// back.
		AppDriver.waitUntil(() -> app.list().getAdapter().getCount() > 0);
		assertTrue(new File(share, "b.txt").exists());
		assertFalse(new File(share, "a.txt").exists());
		assertEquals(Arrays.asList("..", "docs", "b.txt"), app.rows());

		app.itemMenu("docs", R.id.ctx_action_delete);
		AppDriver.press(BUTTON_POSITIVE);
		AppDriver.waitUntil(() -> app.list().getAdapter().getCount() > 0);
		assertFalse(new File(share, "docs").exists());
		assertEquals(Arrays.asList("..", "b.txt"), app.rows());
	}

	@Test
	public void detailsOfANetworkFolderAndFile() throws Exception {
		openShare();
		app.itemMenu("docs", R.id.ctx_action_details);
		View details = AppDriver.popup();
		// A folder's details show its smb URL, ending in a slash.
		assertEquals("smb://TESTSRV/share/docs/", AppDriver.text(details, R.id.ctx_file_name));
		assertEquals("2 items", AppDriver.text(details, R.id.file_detail_item_count));
		assertEquals("0.01 KB", AppDriver.text(details, R.id.file_detail_size));
		assertTrue(AppDriver.text(details, R.id.file_detail_modify_date).length() > 0);

		app.itemMenu("a.txt", R.id.ctx_action_details);
		assertEquals("TXT file", AppDriver.text(AppDriver.popup(), R.id.file_detail_type_name));
	}
}
