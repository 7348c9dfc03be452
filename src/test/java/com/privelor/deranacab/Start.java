/*
 * Opens whichever activity the launch intent resolves to, with Host's setup run first.
 */
package com.privelor.deranacab;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

// The start command (see README), not a test: with the backend stand-in running, the host starts the
// launcher activity that the manifest names, and what its screen shows is printed.
public class Start extends Host {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity screen = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		System.out.println(screen.getClass().getSimpleName() + " shows:");
		show(screen.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth first. Every TextView, buttons and edit fields included, prints
	 * its text, or its hint in brackets when it has no text. Views with neither are skipped.
	 */
	static void show(View view) {
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				show(((ViewGroup) view).getChildAt(i));
		else if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.length() > 0 || text.getHint() != null)
				System.out.println("  " + view.getClass().getSimpleName() + ": "
						+ (text.length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
		}
	}
}
