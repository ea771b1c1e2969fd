/*
 * Tests browsing the external-storage root through AppDriver, the way a user would. setUp writes a
 * small tree: a folder with a subfolder and a 2 KB file, a text file, a file with an unknown
 * extension, a real red PNG, and a zip named .apk that holds one blue PNG entry. It then launches
 * the app and taps "SD Card". The tests check the order of the rows and their size, item-count and
 * date columns, and icons decoded from file content. They also cover going up, home and
 * back-to-exit, and the intents started when files are opened. Icon checks read the centre pixel
 * of each row's bitmap, so solid colours tell a content thumbnail apart from a type icon.
 */
package com.solletro.efm.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.solletro.efm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Native graphics mode keeps real pixel data in bitmaps, so the PNGs written in setUp decode back
 * to the colours that the icon assertions compare.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {
	File sd;
	AppDriver app;

	@Before
	public void setUp() throws Exception {
		sd = Environment.getExternalStorageDirectory();
		new File(sd, "docs/inner").mkdirs();
		// a.txt is 2048 zero bytes, which the size column shows as "2.0 KB". The four bytes of
		// b.txt show as "0.0 KB".
		Files.write(new File(sd, "docs/a.txt").toPath(), new byte[2048]);
		Files.write(new File(sd, "b.txt").toPath(), "text".getBytes());
		// c.xyz gets an extension that the test expects to start no activity, so tapping it brings
		// up the dialog that asks which type to open it as.
		Files.write(new File(sd, "c.xyz").toPath(), "?".getBytes());
		FileOutputStream png = new FileOutputStream(new File(sd, "pic.png"));
		square(Color.RED, 200).compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		// app.apk is a plain zip whose only entry is icon.png. The test expects the row to show
		// that entry's blue square rather than a type icon.
		ZipOutputStream apk = new ZipOutputStream(new FileOutputStream(new File(sd, "app.apk")));
		apk.putNextEntry(new ZipEntry("icon.png"));
		square(Color.BLUE, 48).compress(Bitmap.CompressFormat.PNG, 100, apk);
		// Closing the zip writes its central directory; without it the archive could not be read
		// back.
		apk.close();
		// The driver launches the activity at its home list, so "SD Card" has to be tapped to
		// reach the storage root.
		app = new AppDriver();
		app.tap("SD Card");
	}

	/**
	 * A solid fill makes every pixel, including the centre that iconColor samples, equal the given
	 * colour.
	 */
	static Bitmap square(int color, int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/**
	 * getChildAt indexes the laid-out children, not adapter positions, so this matches only while
	 * every row fits on screen and child index equals position.
	 */
	int iconColor(String name) {
		ImageView icon = (ImageView) app.list().getChildAt(app.position(name)).findViewById(R.id.imgListFile);
		Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** Icons are decoded on the main thread after the row's thread reports. */
	void assertIcon(int color, String name) throws Exception {
		// waitUntil gives up after 1000 rounds without failing, so this assertion is what turns a
		// timeout into a failure that shows both colours.
		AppDriver.waitUntil(() -> iconColor(name) == color);
		assertEquals(color, iconColor(name));
	}

	@Test
	public void browseListsFoldersFirstWithDetailsAndIcons() throws Exception {
		assertEquals("SD Card", app.header());
		// ".." and the folder come first; the files follow in an order the test does not fix,
		// hence the set comparison.
		assertEquals(Arrays.asList("..", "docs"), app.rows().subList(0, 2));
		assertEquals(new HashSet<String>(Arrays.asList("app.apk", "b.txt", "c.xyz", "pic.png")), new HashSet<String>(app.rows().subList(2, 6)));
		// Row 1 is docs, which holds inner and a.txt, so it reads "2 items".
		assertEquals("2 items", AppDriver.text(app.row(1), R.id.txtListItemOrType));
		assertEquals("0.0 KB", AppDriver.text(app.row(app.position("b.txt")), R.id.txtListItemOrType));
		assertFalse(AppDriver.text(app.row(1), R.id.txtListLastModified).isEmpty());

		assertIcon(Color.RED, "pic.png");
		assertIcon(Color.BLUE, "app.apk");
		// The expected colour of a type icon is sampled from the drawable resource itself, so the
		// check holds whatever that artwork looks like.
		Bitmap txtIcon = BitmapFactory.decodeResource(app.activity.getResources(), R.drawable.filetype_txt_txt);
		assertIcon(txtIcon.getPixel(24, 24), "b.txt");

		app.tap("docs");
		assertEquals("docs", app.header());
		assertEquals(Arrays.asList("..", "inner", "a.txt"), app.rows());
		assertEquals("2.0 KB", AppDriver.text(app.row(2), R.id.txtListItemOrType));

		// An image file that does not decode keeps its type icon.
		Files.write(new File(sd, "docs/inner/bad.png").toPath(), "not an image".getBytes());
		app.tap("inner");
		Bitmap pngIcon = BitmapFactory.decodeResource(app.activity.getResources(), R.drawable.filetype_image_png);
		assertIcon(pngIcon.getPixel(24, 24), "bad.png");
	}

	@Test
	public void upHomeAndExit() throws Exception {
		app.tap("docs");
		app.tap("..");
		// Coming back up shows the folder's own name in the header, not the "SD Card" label it had
		// when entered from home.
		assertEquals(sd.getName(), app.header());
		assertTrue(app.rows().contains("docs"));

		app.tap("docs");
		app.activity.onBackPressed();
		assertEquals(sd.getName(), app.header());
		AppDriver.settle();

		app.home();
		assertEquals("Home", app.header());

		AppDriver.settle();
		// At home the first Back only shows a toast and the second one finishes the activity.
		app.activity.onBackPressed();
		assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(app.activity.isFinishing());
		app.activity.onBackPressed();
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void openFileByTypeOrAskForOne() throws Exception {
		app.tap("b.txt");
		// getNextStartedActivity removes the intent it returns, so the null at the next check
		// means tapping c.xyz started nothing.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("text/plain", intent.getType());
		assertEquals(Uri.fromFile(new File(sd, "b.txt")), intent.getData());

		app.tap("c.xyz");
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		((RadioGroup) AppDriver.dialog().findViewById(R.id.rbl_unknown_file)).check(R.id.rbl_unknown_file_image);
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("image/*", intent.getType());
		assertEquals(Uri.fromFile(new File(sd, "c.xyz")), intent.getData());
	}
}
