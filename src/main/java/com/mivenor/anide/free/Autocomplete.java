/*
 * Keeps a list view of completion words, filtered from the word sets of either CoreEngine or ModPE
 * as the stored preference read through ProgramData chooses. Parse filters the top-level names and
 * ParseMember filters the members under one key. Both go through ParseList, which rewrites the
 * shared items list behind the adapter and records the prefix in last. A click passes the picked
 * word and the length of that prefix to the editor's replaceText.
 */
package com.mivenor.anide.free;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class Autocomplete {
	ArrayAdapter<String> adapter;
	private ModPE modPE;
	private CoreEngine coreEngine;
	private String last;
	private Context ctx;
	private int position = 0;

	ArrayList<String> items = new ArrayList<String>();

	public Autocomplete(final aCodeEditor activity, final ListView lv, final ModPE modPE, final CoreEngine ce, final Context ctx) {
		this.modPE = modPE;
		this.coreEngine = ce;
		this.ctx = ctx;
		adapter = new ArrayAdapter<String>(activity.getApplicationContext(), android.R.layout.simple_list_item_1, items);

		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String word = ((TextView) view).getText().toString();
				activity.replaceText(last.length(), word);
			}
		});
		// Filtering on an empty prefix at construction fills the list with every word and sets
		// last before any click can read it.
		Parse("", 0);
	}

	private void ParseList(ArrayList<String> all, String text, int position) {
		last = text;
		items.clear();
		for (String item : all) {
			// The match ignores case; an empty text lets every item through.
			if (item.toLowerCase().startsWith(text.toLowerCase()) || (text.equals("")))
				items.add(item);
		}
		adapter.notifyDataSetChanged();
		this.position = position;
	}

	public void Parse(String text, int position) {
		ParseList(ProgramData.coreEngine(ctx) ? coreEngine.GetAll() : modPE.GetAll(), text, position);
	}

	public void ParseMember(String key, String prefix, int position) {
		ArrayList<String> members = coreEngine.Members.get(key);
		// Member lists are used only when the preference is set and the key exists. Otherwise
		// ModPE's other_names is tried, and if it lacks the key too, the shown list stays as it
		// was.
		if (ProgramData.coreEngine(ctx) && members != null)
			ParseList(members, prefix, position);
		else {
			ArrayList<String> names = modPE.other_names.get(key);
			if (names != null)
				ParseList(names, prefix, position);
		}
	}
}
