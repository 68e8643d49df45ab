package com.mivenor.anide.free;

import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the launcher activity under Robolectric and prints what its screen shows. Run with
 * "mvn -B test -Dtest=Start"; the plain test run skips it. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// Robolectric's external storage starts empty: one folder and one file give the list rows.
		File root = Environment.getExternalStorageDirectory();
		new File(root, "scripts").mkdir();
		new File(root, "main.js").createNewFile();

		aProjectManager activity = Robolectric.setupActivity(aProjectManager.class);
		System.out.println("titleManager: " + ((TextView) activity.findViewById(R.id.titleManager)).getText());
		ListView list = (ListView) activity.findViewById(R.id.FileList);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.View row = adapter.getView(i, null, list);
			System.out.println("row " + i + ": " + ((TextView) row.findViewById(R.id.raw_text)).getText());
		}
	}
}
