/*
 * Colours the text of an EditText inside this scroll view, touching only the part on screen. Init
 * compiles word patterns from the ModPE and CoreEngine names once, and it must run before any
 * scroll or Update. Update computes the visible character range and removes the spans added
 * earlier. It then adds colour spans for keywords, numbers, comments and strings, and yellow
 * backgrounds for matches of the search field read as a regular expression. Scrolling triggers
 * Update, throttled by a short sleeping thread.
 */
package com.mivenor.anide.free;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.ParcelableSpan;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DynamicHighlightingScrollView extends ScrollView {
	private EditText tvMain, tvSearch;
	private Context ctx;

	/**
	 * start and end bound the visible characters; both are -1 while the text has no layout, in
	 * which case end stops every highlight loop at once.
	 */
	public int start = 0;
	public int end = 0;

	/**
	 * Holds each span this view adds so Clear can take them off the text; Clear does not empty the
	 * list.
	 */
	ArrayList<ParcelableSpan> spanToDelete = new ArrayList<ParcelableSpan>();

	private Pattern ptrn_global, ptrn_hook, ptrn_namespace, ptrn_member, ptrn_js, ptrn_number, ptrn_comment, ptrn_string;

	private Pattern ptrn_ce_items, ptrn_ce_members;

	public DynamicHighlightingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
	}

	public void Init(EditText tvMain, final ModPE modPE, final CoreEngine coreEngine, final EditText tvSearch) {
		this.tvMain = tvMain;
		this.tvSearch = tvSearch;

		// Each word pattern has the form (\W|^)(a|b|...)(\W|$), so a name matches only as a whole
		// word, and the match includes the non-word characters around it.
		ptrn_global = Pattern.compile("(\\W|^)(" + TextUtils.join("|", modPE.global_names) + ")(\\W|$)");
		ptrn_hook = Pattern.compile("(\\W|^)(" + TextUtils.join("|", modPE.hook_names) + ")(\\W|$)");
		ptrn_namespace = Pattern.compile("(\\W|^)(" + TextUtils.join("|", modPE.other_names.keySet()) + ")(\\W|$)");
		ptrn_member = Pattern.compile("(\\W|^)(" + Util.joinArrayLists("|", modPE.other_names.values()) + ")(\\W|$)");
		ptrn_js = Pattern.compile("(\\W|^)(" + TextUtils.join("|", ModPE.JSitems) + ")(\\W|$)");
		ptrn_number = Pattern.compile("(\\W|^)\\d+(\\W|$)");
		ptrn_comment = Pattern.compile("/\\*((.|\\n)*?)\\*/|//.*");
		// Matches strings in either quote style, where a backslash-escaped quote does not end the
		// string.
		ptrn_string = Pattern.compile("\"(\\\\\"|[^\"])*\"|'(\\\\'|[^'])*'");

		ptrn_ce_items = Pattern.compile("(\\W|^)(" + TextUtils.join("|", coreEngine.Items) + ")(\\W|$)");
		ptrn_ce_members = Pattern.compile("(\\W|^)(" + Util.joinArrayLists("|", coreEngine.Members.values()) + ")(\\W|$)");
	}

	public void Update() {
		start = getFirstCharIndex();
		end = getLastCharIndex();
		Clear();

		// Order matters where spans overlap: numbers, comments and strings are applied after the
		// word colours.
		if (ProgramData.coreEngine(ctx)) {
			highlight(ptrn_js, Color.parseColor("#009F4A"));
			highlight(ptrn_ce_items, Color.parseColor("#C17D80"));
			highlight(ptrn_ce_members, Color.parseColor("#7DA1C1"));
			// Correction 0 resumes the search at the match end. Word patterns use -1 so the
			// closing non-word character can also open the next match: in "a b", the space ends
			// the match for "a" and starts the one for " b".
			highlight(ptrn_number, Color.parseColor("#A04A00"), 0);
			highlight(ptrn_comment, Color.GRAY, 0);
			highlight(ptrn_string, Color.RED, 0);
		}
		else {
			highlight(ptrn_js, Color.parseColor("#009F4A"));
			highlight(ptrn_member, Color.parseColor("#7DA1C1"));
			highlight(ptrn_global, Color.parseColor("#C17D80"));
			highlight(ptrn_hook, Color.parseColor("#9D7DC1"));
			highlight(ptrn_namespace, Color.parseColor("#A9CCFF"));
			highlight(ptrn_number, Color.parseColor("#A04A00"), 0);
			highlight(ptrn_comment, Color.GRAY, 0);
			highlight(ptrn_string, Color.RED, 0);
		}

		if (!tvSearch.getText().toString().equals("")) {
			try {
				// An invalid expression in the search field throws here and is ignored by the
				// catch, leaving only the syntax colours.
				Pattern ptrn_search = Pattern.compile(tvSearch.getText().toString());
				// Searching begins at the first visible character, or at 0 without a layout.
				int lastEnd = start == -1 ? 0 : start;
				while (true) {
					Matcher m = ptrn_search.matcher(tvMain.getText());
					if (!m.find(lastEnd))
						break;
					lastEnd = m.end();
					if (lastEnd > end)
						break;
					ParcelableSpan tempSpan = new BackgroundColorSpan(Color.YELLOW);
					spanToDelete.add(tempSpan);
					// An empty match would make find return the same index forever, so the loop
					// stops at the first one.
					if (m.start() != m.end()) {
						tvMain.getText().setSpan(tempSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						break;
					}
				}
			}
			catch(Exception e) {}
		}
	}

	public void Clear() {
		for (ParcelableSpan span : spanToDelete)
			tvMain.getText().removeSpan(span);
	}

	private void highlight(Pattern pattern, int color) {
		highlight(pattern, color, -1);
	}

	private void highlight(Pattern pattern, int color, int correction) {
		int lastEnd = start == -1 ? 0 : start;
		while (true) {
			Matcher m = pattern.matcher(tvMain.getText());
			if (!m.find(lastEnd))
				break;
			lastEnd = m.end() + correction;
			// A match that starts on screen but ends past end is skipped and stops the loop.
			// Example: with end 100, a match at 95..102 gives lastEnd 101, which ends the loop.
			if (lastEnd > end)
				break;
			ParcelableSpan tempSpan = new ForegroundColorSpan(color);
			spanToDelete.add(tempSpan);

			tvMain.getText().setSpan(tempSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/** Get index of the first char visible on the screen */
	public int getFirstCharIndex() {
		int scrollPos = getScrollY();
		Layout layout = tvMain.getLayout();
		int line = -1;
		if (layout != null) {
			// Maps the scroll offset to the top visible line, then to that line's first character
			// index.
			line = layout.getLineForVertical(scrollPos);
			line = layout.getLineStart(line);
		}
		return line;
	}

	/** Get index of the last char visible on the screen */
	public int getLastCharIndex() {
		int visibleHeight = getHeight();
		int scrollPos = getScrollY();
		Layout layout = tvMain.getLayout();
		int line = -1;
		if (layout != null) {
			// The bottom edge is the scroll offset plus the view height; getLineEnd gives the
			// index just past that line.
			line = layout.getLineForVertical(scrollPos + visibleHeight);
			line = layout.getLineEnd(line);
		}

		return line;
	}

	/**
	 * Sleeps 50 ms on a background thread; while it is alive, onScrollChanged skips Update.
	 */
	Runnable scrollPause = new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	};

	private Thread timerThread;

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Update itself runs on the UI thread here; the thread only marks the 50 ms pause.
		if (timerThread == null || !timerThread.isAlive()) {
			Update();
			timerThread = new Thread(scrollPause);
			timerThread.start();
		}
	}

}
