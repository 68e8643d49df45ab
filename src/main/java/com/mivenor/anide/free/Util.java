/*
 * Static helpers for activities: short toasts from a resource id or a string, a do-nothing click
 * listener for dialog buttons, and joining many string lists into one string.
 */
package com.mivenor.anide.free;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;

public class Util {
	/**
	 * For Cancel and No buttons: the dialog just closes.
	 */
	public static final DialogInterface.OnClickListener EmptyListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	public static void ShowToast(Context ctx, int resId) {
		Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
	}

	public static void ShowToast(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Every element of every list, in order, joined with separator.
	 */
	public static String joinArrayLists(String separator, Collection<ArrayList<String>> lists) {
		ArrayList<String> all = new ArrayList<String>();
		for (ArrayList<String> list : lists)
			all.addAll(list);
		// Elements keep list order, then element order, so lists [a, b] and [c] with separator ",
		// " give "a, b, c".
		return TextUtils.join(separator, all);
	}
}
