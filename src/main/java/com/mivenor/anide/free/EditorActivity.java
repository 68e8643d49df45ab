/*
 * Base for editor screens. It reads the file name from the "filename" intent extra and hands it to
 * the subclass's LoadFile. On back press it asks whether to save, calling SaveFile with the same
 * name before finishing.
 */
package com.mivenor.anide.free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class EditorActivity extends AppCompatActivity {
	private String file = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The name is kept for saving; the file loads only on first creation, not when recreated
		// from saved state.
		file = getIntent().getStringExtra("filename");
		if (savedInstanceState == null) {
			LoadFile(file);
		}
	}

	abstract void LoadFile(String file);

	abstract void SaveFile(String file);

	@Override
	public void onBackPressed() {
		// Yes saves and closes, No closes without saving, and Cancel keeps the editor open.
		new AlertDialog.Builder(this).setTitle(R.string.confirmation).setMessage(R.string.save_file).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SaveFile(file);
				finish();
			}
		}).setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton(R.string.cancel, Util.EmptyListener).show();
	}

	protected String getFileName() {
		return file;
	}

	/**
	 * Lets subclasses save to the name from the intent without passing it themselves.
	 */
	protected void SaveFile() {
		SaveFile(file);
	}
}
