/*
 * Finds the launcher activity by resolving a MAIN/LAUNCHER intent for this package and loads its
 * class by name. It then takes that activity through create, start, resume and visible, and idles
 * the main looper. Finally it prints the shown view tree from the content root.
 */
package com.rallelio.booster;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, not a test: runs the launcher activity in Robolectric, the app's host here,
 * and prints what is on screen. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// get(0) takes the first match, and it throws if no launcher activity resolves for this
		// package.
		ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> activityClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);

		Activity activity = Robolectric.buildActivity(activityClass, main).create().start().resume().visible().get();
		shadowOf(getMainLooper()).idle();

		System.out.println("Started " + activityClass.getSimpleName() + ":");
		print(activity.findViewById(android.R.id.content), "");
	}

	private static void print(View view, String indent) {
		// Hidden views are skipped together with their whole subtree, since isShown is false when
		// the view or any ancestor is not visible.
		if (!view.isShown()) {
			return;
		}
		String name = view.getId() == View.NO_ID ? "(no id)" : view.getResources().getResourceEntryName(view.getId());
		// TextViews print their text, view groups print their name and recurse with two more
		// spaces of indent, and any other view prints nothing.
		if (view instanceof TextView) {
			System.out.println(indent + name + ": " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			System.out.println(indent + name);
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
