/*
 * Fills each list row with the name at the same position, shown in white, and hides the row's
 * section divider and, where the layout has one, its image. A row view handed back for reuse is
 * refilled in place instead of being inflated again.
 */
package com.lanrozo.activity;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Plain text rows in the genericlistview layout, with no section divider and no image: used where
 * a list holds only names or a single placeholder row.
 */
public class ListAdapterWithoutArrows extends ArrayAdapter<String> {

	private final Activity context;
	private final ArrayList<String> names;

	public ListAdapterWithoutArrows(Activity context, ArrayList<String> names) {
		super(context, R.layout.genericlistview, names);
		this.context = context;
		this.names = names;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Every visibility is set again on each call because a reused row keeps whatever state it
		// was last given.
		if (view == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.genericlistview, null, true);
		}
		TextView txtTitle = (TextView) view.findViewById(R.id.text);
		// The adapter was built on this same list, so the position indexes it directly.
		txtTitle.setText(names.get(position));
		txtTitle.setTextColor(Color.WHITE);
		txtTitle.setVisibility(View.VISIBLE);

		TextView txtSectionDivider = (TextView) view.findViewById(R.id.sectionDidiver);
		txtSectionDivider.setVisibility(View.GONE);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		// The image is looked up with a null check, but the divider is not, so the layout must
		// contain the divider.
		if (imageView != null) {
			imageView.setVisibility(View.GONE);
		}
		return view;
	}
}
