/*
 * Parses the modpescript_dump.txt asset line by line into three groups of names for completion and
 * highlighting. Lines with a dot are namespace members, stored under their namespace in
 * other_names. Other lines containing "function" are hooks, and the rest are globals. Blank lines
 * and lines starting with "//" are skipped, and a read error shows a toast and keeps what was
 * read.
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

public class ModPE {
	public ArrayList<String> global_names = new ArrayList<String>();
	public ArrayList<String> hook_names = new ArrayList<String>();
	public HashMap<String, ArrayList<String>> other_names = new HashMap<String, ArrayList<String>>();

	public static String[] JSitems = { "break", "case", "catch", "const", "continue", "debugger", "default", "delete", "do", "else", "finally", "for", "function", "if", "in", "instanceof", "let", "new", "return", "switch", "this", "throw", "try", "typeof", "var", "void", "while", "with", "Math" };

	public ModPE(Activity sender) {
		BufferedReader br = null;
		String sCurrentLine;
		try {
			br = new BufferedReader(new InputStreamReader(sender.getAssets().open("modpescript_dump.txt")));
			while ((sCurrentLine = br.readLine()) != null) {
				if (!sCurrentLine.isEmpty() && !sCurrentLine.startsWith("//")) {
					if (sCurrentLine.contains(".")) {
						String[] parts = sCurrentLine.split("\\.");
						String namespace = parts[0];
						String name;
						// Example: "Level.getTile(x, y, z);" gives namespace "Level" and name
						// "getTile", and "ChatColor.RED;" gives "RED". Only parts[1] is used.
						if (parts[1].contains("(")) {
							name = parts[1].split("\\(")[0];
						} else { // Is a field or constant
							name = parts[1].split(";")[0];
						}
						if (!other_names.containsKey(namespace))
							other_names.put(namespace, new ArrayList<String>());
						// Duplicates are kept, unlike CoreEngine's member lists.
						other_names.get(namespace).add(name);
					} else {
						if (sCurrentLine.contains("function")) {
							// substring(9) drops the nine characters of "function ", so "function
							// useItem(x)" gives "useItem".
							hook_names.add(sCurrentLine.substring(9).split("\\(")[0]);
						} else {
							global_names.add(sCurrentLine.split("\\(")[0]);
						}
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
	 * Order is JavaScript keywords, namespaces, hooks, then globals; duplicates across groups
	 * stay.
	 */
	public ArrayList<String> GetAll() {
		ArrayList<String> result = new ArrayList<String>();
		result.addAll(Arrays.asList(JSitems));
		result.addAll(other_names.keySet());
		result.addAll(hook_names);
		result.addAll(global_names);
		return result;
	}
}
