package com.mivenor.anide.free;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Code editor: the file's text with syntax colours and regex search in the visible range, and
 * word completion below it.
 */
public class aCodeEditor extends EditorActivity {
	private EditText tvMain, tvSearch;
	private DynamicHighlightingScrollView scrollView;
	private Autocomplete autocomplete;
	// LoadFile runs inside super.onCreate, before the views exist, so its text waits here.
	private String loaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_code_editor);
		tvMain = findViewById(R.id.tvMain);
		tvSearch = findViewById(R.id.tvSearch);
		scrollView = findViewById(R.id.scrollView);

		ModPE modPE = new ModPE(this);
		CoreEngine coreEngine = new CoreEngine(this);
		scrollView.Init(tvMain, modPE, coreEngine, tvSearch);
		autocomplete = new Autocomplete(this, findViewById(R.id.lvAutocomplete), modPE, coreEngine, this);

		if (loaded != null)
			tvMain.setText(loaded);

		// Edits of the code and of the search text both recolour; the code's also feed completion.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				scrollView.Update();
				if (s == tvMain.getText())
					ParseWord(s.toString(), tvMain.getSelectionStart());
			}
		};
		tvMain.addTextChangedListener(watcher);
		tvSearch.addTextChangedListener(watcher);
		// Update does nothing until tvMain has a layout, so it runs again whenever one is made.
		tvMain.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				scrollView.Update();
			}
		});
	}

	/**
	 * The word is the run of letters, digits and _ ending at the cursor. After "Key." the members
	 * of Key are listed.
	 */
	private void ParseWord(String code, int cursor) {
		int begin = WordStart(code, cursor);
		String word = code.substring(begin, cursor);
		if (begin > 0 && code.charAt(begin - 1) == '.')
			autocomplete.ParseMember(code.substring(WordStart(code, begin - 1), begin - 1), word, cursor);
		else
			autocomplete.Parse(word, cursor);
	}

	private static int WordStart(String code, int end) {
		while (end > 0 && (Character.isLetterOrDigit(code.charAt(end - 1)) || code.charAt(end - 1) == '_'))
			end--;
		return end;
	}

	/**
	 * The count characters before the cursor become text, and the cursor stands after it.
	 */
	public void replaceText(int count, String text) {
		int cursor = tvMain.getSelectionStart();
		tvMain.getText().replace(cursor - count, cursor, text);
		tvMain.setSelection(cursor - count + text.length());
	}

	@Override
	void LoadFile(String file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1)
					out.write(buffer, 0, read);
				loaded = out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Util.ShowToast(this, e.getMessage());
		}
	}

	@Override
	void SaveFile(String file) {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(tvMain.getText().toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Util.ShowToast(this, e.getMessage());
		}
	}
}
