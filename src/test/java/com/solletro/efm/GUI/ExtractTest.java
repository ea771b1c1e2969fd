/*
 * Builds zip and RAR archives in an "in" folder and extracts them through the dialog that tapping
 * an archive opens. The dialog either extracts into a new folder named after the archive or into
 * the current folder. The tests check file contents and folder structure, the listing shown
 * afterwards, and that entries whose names climb out with ".." are not written. They also check
 * the messages for password-protected RAR content. extract starts the app itself, so every test
 * writes its archive before the activity first lists the folder.
 */
package com.solletro.efm.GUI;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solletro.efm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ExtractTest {
	File sd;
	AppDriver app;
	/**
	 * Only sub/big.bin gets this 100 KB body of sevens; every other entry holds its own name as
	 * text, so contents can be compared after extraction.
	 */
	byte[] big = new byte[100 * 1024];

	@Before
	public void setUp() throws Exception {
		sd = Environment.getExternalStorageDirectory();
		new File(sd, "in").mkdirs();
		Arrays.fill(big, (byte) 7);
	}

	/**
	 * Names ending in "/" become directory entries with no data written.
	 */
	void zip(String name, String... entries) throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(sd, "in/" + name)));
		for (String entry : entries) {
			zip.putNextEntry(new ZipEntry(entry));
			if (!entry.endsWith("/")) {
				zip.write(entry.equals("sub/big.bin") ? big : entry.getBytes());
			}
		}
		zip.close();
	}

	/**
	 * The driver is created here rather than in setUp so that the archive already exists when the
	 * "in" folder is listed.
	 */
	void extract(String archive, boolean intoNewFolder) throws Exception {
		app = new AppDriver();
		app.tap("SD Card");
		app.tap("in");
		app.tap(archive);
		// The stem drops the last extension: "pack.zip" gives "pack", and the radio button reads
		// "[pack] folder".
		String stem = archive.substring(0, archive.lastIndexOf('.'));
		assertEquals("[" + stem + "] folder", ((RadioButton) AppDriver.dialog().findViewById(R.id.rbl_decompress_new_folder)).getText());
		if (!intoNewFolder) {
			((RadioGroup) AppDriver.dialog().findViewById(R.id.rbl_decompress)).check(R.id.rbl_decompress_here);
		}
		AppDriver.press(BUTTON_POSITIVE);
		// Waits until the dialog has closed or its positive button reads "OK", which is when a
		// result message is showing.
		AppDriver.waitUntil(() -> !AppDriver.dialog().isShowing() || AppDriver.dialog().getButton(BUTTON_POSITIVE).getText().equals("OK"));
	}

	@Test
	public void extractZipIntoItsFolder() throws Exception {
		// "loose/inner/f.txt" has no directory entries for its parents, so extraction must create
		// them; "empty/" is a folder with nothing in it.
		zip("pack.zip", "sub/", "sub/big.bin", "top.txt", "empty/", "loose/inner/f.txt");
		extract("pack.zip", true);
		// After a new-folder extraction the list shows the new folder's contents while the header
		// keeps the archive's name.
		assertEquals("pack.zip", app.header());
		assertEquals(Arrays.asList("..", "empty", "loose", "sub", "top.txt"), app.rows());
		assertArrayEquals(big, Files.readAllBytes(new File(sd, "in/pack/sub/big.bin").toPath()));
		assertEquals("loose/inner/f.txt", new String(Files.readAllBytes(new File(sd, "in/pack/loose/inner/f.txt").toPath())));
		assertEquals("top.txt", new String(Files.readAllBytes(new File(sd, "in/pack/top.txt").toPath())));
	}

	@Test
	public void extractZipHereSkipsNamesThatLeaveTheFolder() throws Exception {
		// From in/, "../escaped.txt" would resolve to the storage root, which the test checks
		// stays untouched.
		zip("evil.zip", "../escaped.txt", "ok.txt");
		extract("evil.zip", false);
		assertTrue(new File(sd, "in/ok.txt").exists());
		assertFalse(new File(sd, "escaped.txt").exists());
		assertTrue(app.rows().contains("ok.txt"));
	}

	@Test
	public void extractRarIntoItsFolder() throws Exception {
		// Entry names use backslashes, and the test expects them as subfolders on disk under
		// in/pack.
		new RarWriter(0).entry("sub", new byte[0], RarWriter.ENTRY_DIRECTORY).entry("sub\\big.bin", big, 0)
				.entry("top.txt", "top".getBytes(), 0).write(new File(sd, "in/pack.rar"));
		extract("pack.rar", true);
		assertEquals(Arrays.asList("..", "sub", "top.txt"), app.rows());
		assertArrayEquals(big, Files.readAllBytes(new File(sd, "in/pack/sub/big.bin").toPath()));
		assertEquals("top", new String(Files.readAllBytes(new File(sd, "in/pack/top.txt").toPath())));
	}

	@Test
	public void rarWithEncryptedHeadersExtractsNothing() throws Exception {
		// With encrypted main headers no entry can be read. The new folder is still created but
		// stays empty; a missing folder would make list() return null and the assertion fail.
		new RarWriter(RarWriter.MAIN_HEADERS_ENCRYPTED).entry("top.txt", "top".getBytes(), 0).write(new File(sd, "in/locked.rar"));
		extract("locked.rar", true);
		assertEquals("The archive is protected by a password and cannot be extracted.", AppDriver.message());
		assertEquals(Arrays.asList(), Arrays.asList(new File(sd, "in/locked").list()));
	}

	@Test
	public void rarSkipsEncryptedEntriesAndNamesThatLeaveTheFolder() throws Exception {
		// Covers one encrypted entry, which triggers the message, and two escaping names, one per
		// separator style. Only open.txt may be written.
		new RarWriter(0).entry("secret.txt", "xxxx".getBytes(), RarWriter.ENTRY_ENCRYPTED).entry("..\\up.txt", "up".getBytes(), 0)
				.entry("../up2.txt", "up".getBytes(), 0).entry("open.txt", "open".getBytes(), 0).write(new File(sd, "in/mixed.rar"));
		extract("mixed.rar", true);
		assertEquals("Some files are protected by a password and were not extracted.", AppDriver.message());
		assertEquals(Arrays.asList("open.txt"), Arrays.asList(new File(sd, "in/mixed").list()));
		assertFalse(new File(sd, "in/up.txt").exists());
		assertFalse(new File(sd, "in/up2.txt").exists());
	}
}
