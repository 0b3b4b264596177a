/*
 * Waits until the main activity's window has a size, then walks its view tree for texts and draws
 * the decor view into a bitmap that is written as a PNG under target.
 */
package com.ralnetec.wififreecommunity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: `mvn -q test -Dtest=AppStart` runs the app on the server stand-in, prints the main screen and writes its picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		MainActivity activity = startMain();
		View root = activity.getWindow().getDecorView();
		// The width stays 0 until layout has run, and createBitmap rejects a zero-size bitmap.
		waitFor(() -> root.getWidth() > 0);
		vPrintTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect on it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen written to " + png.getAbsolutePath());
	}

	private static void vPrintTexts(View view) {
		// Buttons and other TextView subclasses print too; hidden views and empty texts are
		// skipped, and children are visited depth first in order.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				vPrintTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
