package com.solletro.efm.GUI;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solletro.efm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: runs the app from its launcher activity, prints the screen's header
 * and rows and writes target/screenshot.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppDriver app = new AppDriver();
		System.out.println("Header: " + app.header());
		for (int i = 0; i < app.list().getAdapter().getCount(); i++) {
			View row = app.row(i);
			System.out.println("Row: " + AppDriver.text(row, R.id.txtListItemName) + " | "
					+ AppDriver.text(row, R.id.txtListItemOrType) + " | " + AppDriver.text(row, R.id.txtListLastModified));
		}

		View screen = app.activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screenshot.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/screenshot.png");
	}
}
