/*
 * Starts the app under Robolectric the way a launcher tap would, then dumps its first screen.
 * start resolves the manifest's launcher activity and builds it through setup. It prints the
 * visible view tree through the recursive print, then draws the decor view into a 480x800 bitmap
 * saved as a PNG. The card is reset first, so the launcher sees first-run state.
 */
package com.braroria.hpt;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric: finds the manifest's launcher, starts it with the application the
 * manifest names, and prints what the screen holds; writes target/start.png where native graphics draw.
 * Run: mvn -o -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppTestSupport.freshCard();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Limiting the query to the app's own package keeps other packages' launchers out. The
		// first match is taken, and an empty result makes get(0) throw.
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		String name = launchers.get(0).activityInfo.name;
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		System.out.println("launcher:    " + name);
		// Naming the found class makes the activity receive the same launcher intent that was
		// resolved.
		main.setClassName(RuntimeEnvironment.getApplication(), name);
		@SuppressWarnings("unchecked")
		Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), main).setup().get();
		View root = a.getWindow().getDecorView();
		print(root, "");
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Measuring at exactly the bitmap's size and laying out gives every child bounds before
		// draw paints the tree into the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bmp));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot:  " + png.getAbsolutePath());
	}

	/**
	 * Prints one line per visible view that has an id or shows text, indented two spaces per
	 * level. A hidden view is skipped with its whole subtree. EditText and CheckBox are tested
	 * before TextView because both extend it, so the most specific form is printed.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// getResourceEntryName gives the id's bare name, such as pager for R.id.pager. Views
		// without an id get no tag.
		String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
		String what = v.getClass().getSimpleName() + id;
		if (v instanceof EditText) {
			EditText e = (EditText) v;
			what += " [" + e.getText() + "] hint=\"" + (e.getHint() == null ? "" : e.getHint()) + "\"";
		} else if (v instanceof CheckBox) {
			what += " \"" + ((CheckBox) v).getText() + "\" checked=" + ((CheckBox) v).isChecked();
		} else if (v instanceof TextView) {
			what += " \"" + ((TextView) v).getText() + "\"";
		}
		// Layouts without an id are left out of the dump, but their children are still visited
		// below.
		if (id.length() > 0 || v instanceof TextView) {
			System.out.println(indent + what);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
