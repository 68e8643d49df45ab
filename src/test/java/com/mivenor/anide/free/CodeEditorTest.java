/*
 * Robolectric tests that open aCodeEditor on files written to emulated external storage and check
 * loading, the save prompt on back, completion, syntax colouring and regex search. Each open
 * builds a fresh activity and rebinds the activity and code fields through shown, and the other
 * helpers act on those fields. Edits go straight into the EditText's Editable, and idle runs
 * before each check so that work posted to the main looper has happened. coreEngine flips the
 * stored switch that changes which names are completed and coloured.
 */
package com.mivenor.anide.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CodeEditorTest {
	/**
	 * Kept so a test can recreate the activity; activity and code follow it only after shown runs
	 * again.
	 */
	private ActivityController<aCodeEditor> controller;
	private aCodeEditor activity;
	private EditText code;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static File write(String name, String text) throws Exception {
		// Creates or overwrites the file; tests write only ASCII, so the editor's UTF-8 read gives
		// back the same text.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	private void open(File file) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), aCodeEditor.class).putExtra("filename", file.getAbsolutePath());
		// setup takes the activity through create, start and resume, so the file named by the
		// "filename" extra is already loaded when open returns.
		controller = Robolectric.buildActivity(aCodeEditor.class, intent).setup();
		shown();
	}

	private void shown() {
		activity = controller.get();
		code = (EditText) activity.findViewById(R.id.tvMain);
		idle();
	}

	private static void coreEngine(boolean on) {
		// commit writes at once, so the stored value is in place before the next edit.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("ce_switch", on).commit();
	}

	private void answerSave(int button) {
		// Back on the editor brings up the save dialog, and the button is clicked on that latest
		// dialog.
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** Types text at the cursor, as the keyboard does. */
	private void type(String text) {
		// Fires the editor's afterTextChanged as keyboard input would, so completion is parsed for
		// the word before the cursor.
		code.getText().insert(code.getSelectionStart(), text);
		idle();
	}

	private List<String> completions() {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.lvAutocomplete)).getAdapter();
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			words.add((String) adapter.getItem(i));
		return words;
	}

	/** Taps an entry of the completion list. */
	private void pick(int position) {
		ListView list = (ListView) activity.findViewById(R.id.lvAutocomplete);
		// A real row view from the adapter is passed so the click listener gets the arguments of a
		// tap; the position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** The colour of the last span over the word, or 0 where there is none. */
	private int colourOf(String word) {
		Editable text = code.getText();
		// Only the first occurrence of word is checked; a span counts only if it covers the whole
		// word, and when several do, the last one returned by getSpans gives the colour.
		int at = text.toString().indexOf(word);
		int colour = 0;
		for (ForegroundColorSpan span : text.getSpans(at, at + word.length(), ForegroundColorSpan.class))
			if (text.getSpanStart(span) <= at && text.getSpanEnd(span) >= at + word.length())
				colour = span.getForegroundColor();
		return colour;
	}

	@Test
	public void openShowsTextOrToastsError() throws Exception {
		open(write("a.js", "clientMessage(\"hi\");"));
		assertEquals("clientMessage(\"hi\");", code.getText().toString());

		// The file is never created, so loading fails; the toast shows the exception message,
		// which the test expects to contain the path.
		File missing = new File(Environment.getExternalStorageDirectory(), "missing.js");
		open(missing);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(missing.getAbsolutePath()));
		assertEquals("", code.getText().toString());
	}

	@Test
	public void backAsksToSave() throws Exception {
		File file = write("a.js", "old");
		open(file);
		code.setText("new");
		// Negative closes the dialog and keeps the editor open; neutral then finishes without
		// writing, so the file still holds "old".
		answerSave(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		answerSave(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
		assertEquals("old", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		open(file);
		code.setText("new");
		answerSave(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertEquals("new", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		// Recreated from saved state, as after a rotation, it still saves to the opened file.
		open(file);
		// recreate goes through saved state into a new activity, so shown must rebind before
		// editing.
		controller.recreate();
		shown();
		code.setText("turned");
		answerSave(AlertDialog.BUTTON_POSITIVE);
		assertEquals("turned", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void completesWordsAndMembers() throws Exception {
		open(write("a.js", ""));
		// Lowercase "lev" still finds Level, and picking it replaces the typed prefix with the
		// full name.
		type("var x = lev");
		assertEquals(Arrays.asList("Level"), completions());
		pick(0);
		// After the dot, ParseWord looks up members of Level, and "SET" still finds setTile; the
		// second pick leaves the cursor at the end.
		type(".SET");
		assertEquals(Arrays.asList("setTile"), completions());
		pick(0);
		assertEquals("var x = Level.setTile", code.getText().toString());
		assertEquals(code.length(), code.getSelectionStart());

		// With the switch on, the names offered include World and its member setBlock.
		coreEngine(true);
		type(";\nWor");
		assertEquals(Arrays.asList("World"), completions());
		type("ld.set");
		assertEquals(Arrays.asList("setBlock"), completions());
		// Only the word right before the last dot is taken as the owner, so this asks for members
		// of ItemCategory matching T.
		type(";\nNative.ItemCategory.T");
		assertEquals(Arrays.asList("TOOL"), completions());
	}

	@Test
	public void highlightsOnOpenEditAndScroll() throws Exception {
		// The 200 blank lines push the last line below the visible range, where colouring does not
		// reach until it is scrolled into view.
		StringBuilder text = new StringBuilder("function useItem(x) {\n\tLevel.getTile(1, 2); // top\n\tvar s = \"str\";\n}\n");
		for (int i = 0; i < 200; i++)
			text.append("\n");
		text.append("clientMessage(7);\n");
		open(write("a.js", text.toString()));
		assertEquals(Color.parseColor("#9D7DC1"), colourOf("useItem"));
		assertEquals(Color.parseColor("#A9CCFF"), colourOf("Level"));
		assertEquals(Color.parseColor("#7DA1C1"), colourOf("getTile"));
		assertEquals(Color.parseColor("#009F4A"), colourOf("var"));
		assertEquals(Color.parseColor("#A04A00"), colourOf("1"));
		assertEquals(Color.GRAY, colourOf("// top"));
		assertEquals(Color.RED, colourOf("\"str\""));
		// clientMessage lies out of view, so it has no colour span yet.
		assertEquals(0, colourOf("clientMessage"));

		// An edit at the top triggers a recolour, and getPlayerX takes the colour clientMessage
		// later gets too.
		code.getText().insert(0, "getPlayerX();\n");
		idle();
		assertEquals(Color.parseColor("#C17D80"), colourOf("getPlayerX"));

		// Scrolling to the editor's height brings the last line into view, and the test expects
		// that alone to colour clientMessage.
		activity.findViewById(R.id.scrollView).scrollTo(0, code.getHeight());
		idle();
		assertEquals(Color.parseColor("#C17D80"), colourOf("clientMessage"));

		coreEngine(true);
		// With the switch on, World and alert take the same colour as clientMessage, and setBlock
		// takes the method colour.
		code.setText("World.setBlock(alert);");
		idle();
		assertEquals(Color.parseColor("#C17D80"), colourOf("World"));
		assertEquals(Color.parseColor("#7DA1C1"), colourOf("setBlock"));
		assertEquals(Color.parseColor("#C17D80"), colourOf("alert"));
	}

	@Test
	public void searchMarksMatchesAndIgnoresBadPattern() throws Exception {
		open(write("a.js", "Level.getTile(1);\nLevel.setTile(2);"));
		EditText search = (EditText) activity.findViewById(R.id.tvSearch);
		// The pattern matches getTile and setTile; each match gets a yellow background span, with
		// getTile first.
		search.setText("[gs]etTile");
		idle();
		BackgroundColorSpan[] marks = code.getText().getSpans(0, code.length(), BackgroundColorSpan.class);
		assertEquals(2, marks.length);
		assertEquals(Color.YELLOW, marks[0].getBackgroundColor());
		assertEquals("getTile", code.getText().subSequence(code.getText().getSpanStart(marks[0]), code.getText().getSpanEnd(marks[0])).toString());

		// A lone "(" does not compile as a pattern: the earlier marks are removed and none are
		// added, while syntax colour stays, as Level shows.
		search.setText("(");
		idle();
		assertEquals(0, code.getText().getSpans(0, code.length(), BackgroundColorSpan.class).length);
		assertEquals(Color.parseColor("#A9CCFF"), colourOf("Level"));
	}
}
