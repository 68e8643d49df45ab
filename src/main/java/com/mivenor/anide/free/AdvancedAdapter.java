/*
 * Supplies the rows of a list showing a folder's contents: an optional ".." row first, then each
 * directory name with a folder icon, then each file name with a text-file icon. A list position is
 * mapped onto the two lists by subtracting the one-row offset that ".." adds.
 */
package com.mivenor.anide.free;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdvancedAdapter extends BaseAdapter {

	Context context;
	boolean up;
	ArrayList<String> directories;
	ArrayList<String> files;

	public AdvancedAdapter(Context context, boolean up, ArrayList<String> directories, ArrayList<String> files) {
		this.context = context;
		this.up = up;
		this.directories = directories;
		this.files = files;
	}

	@Override
	public int getCount() {
		// Example: with up true, 2 directories and 3 files, the list shows 6 rows.
		return directories.size() + files.size() + (up ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView txtname;
		ImageView imgicon;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call, and convertView is not reused.
		View itemView = inflater.inflate(R.layout.row, parent, false);
		txtname = itemView.findViewById(R.id.raw_text);
		imgicon = itemView.findViewById(R.id.row_icon);

		int offset = up ? 1 : 0;

		if (up && position == 0) {
			txtname.setText("..");
			imgicon.setImageResource(R.drawable.folder);
		} else {
			// Example with up true and 2 directories: positions 1 and 2 show directories 0 and 1,
			// and position 3 shows file 0.
			if (position < directories.size() + offset) {
				txtname.setText(directories.get(position - offset));
				imgicon.setImageResource(R.drawable.folder);
			} else {
				txtname.setText(files.get(position - directories.size() - offset));
				imgicon.setImageResource(R.drawable.file_text);
			}
		}

		return itemView;
	}
}
