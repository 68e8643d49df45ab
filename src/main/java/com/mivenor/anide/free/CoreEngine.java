/*
 * Builds one API's word data from the core.dump asset. For each non-empty line, the name before
 * the first "[" is split on dots: the first segment goes into Items, and each later segment is
 * recorded in Members as a member of the segment before it. GetAll joins fixed JavaScript words
 * with Items for completion, and DynamicHighlightingScrollView turns both collections into
 * patterns. A read error shows a toast and keeps whatever was already read.
 */
package com.mivenor.anide.free;

import android.app.Activity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CoreEngine {
	public ArrayList<String> Items = new ArrayList<String>();
	public HashMap<String, ArrayList<String>> Members = new HashMap<String, ArrayList<String>>();

	public static String[] JSitems = { "break", "case", "catch", "const", "continue", "debugger", "default", "delete", "do", "else", "finally", "for", "function", "if", "in", "instanceof", "let", "new", "return", "switch", "this", "throw", "try", "typeof", "var", "void", "while", "with", "Math" };

	public CoreEngine(Activity sender) {
		Items = new ArrayList<String>();
		Members = new HashMap<String, ArrayList<String>>();

		BufferedReader br = null;
		String sCurrentLine;
		try {
			br = new BufferedReader(new InputStreamReader(sender.getAssets().open("core.dump")));
			while ((sCurrentLine = br.readLine()) != null) {
				if (!sCurrentLine.equals("")) {
					
					// Example: "A.B.c [x]" gives the name "A.B.c".
					String name = sCurrentLine.split("\\[")[0].trim();
					
					if(name.indexOf('.') < 0) {
						Items.add(name);
					}
					else {
						String[] splitted = name.split("\\.");
						if(!Items.contains(splitted[0])) {
							Items.add(splitted[0]);
						}
						// Continuing the example, "A" goes into Items and ["B","c"] is recorded
						// under key "A".
						String[] rest = Arrays.copyOfRange(splitted, 1, splitted.length);
						BuildListRecursive(rest, splitted[0]);
					}
				}
			}

		} catch (IOException e) {
			Toast.makeText(sender, e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException ex) {
				Toast.makeText(sender, ex.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Adds members[0] once under key, then recurses with that segment as the new key, so ["B","c"]
	 * under "A" yields A→[B] and B→[c]. Keys are bare segments, so equal names at different depths
	 * share one list. members must not be empty.
	 */
	private void BuildListRecursive(String[] members, String key) {
		if (!Members.containsKey(key)) {
			Members.put(key, new ArrayList<String>());
			Members.get(key).add(members[0]);
		}
		else if(!Members.get(key).contains(members[0]))
			Members.get(key).add(members[0]);
		
		if (members.length != 1) {
			String[] rest = Arrays.copyOfRange(members, 1, members.length);
			BuildListRecursive(rest, members[0]);
		}
	}
	
	public ArrayList<String> GetAll() {
		ArrayList<String> result = new ArrayList<String>();
		result.addAll(Arrays.asList(JSitems));
		result.addAll(Items);
		return result;
	}
}
