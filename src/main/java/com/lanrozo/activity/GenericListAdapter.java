/*
 * Draws each string as a list row with an optional highlight colour, icon and section-header
 * style, reusing recycled row views. The four constructors choose which options apply. Fields left
 * unset stay -1 or null, which turns the matching option off. getView resets colour, visibility
 * and enabled state on every call, so a recycled view does not keep the look of its previous row.
 */
package com.lanrozo.activity;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GenericListAdapter extends ArrayAdapter<String> {

	private static final String LOG_TAG = "GENERIC_LIST_ADAPTER";
	
	private final Activity context;
	private final ArrayList<String> names;
	/**
	 * -1 never matches a list position, so by default no row is highlighted.
	 */
	private int highlightedItemPos = -1;
	private final int highlightedTextColor = Color.rgb(50, 160, 210);
	private ArrayList<Integer> sectionDividerPos;
	private ArrayList<Integer> imageResourceId;

	public GenericListAdapter(Activity context, ArrayList<String> names) {
		super(context, R.layout.genericlistview, names);
		this.context = context;
		this.names = names;
	}

	public GenericListAdapter(Activity context,
			ArrayList<String> names, int highlightedItemPos) {
		super(context, R.layout.genericlistview, names);
		this.context = context;
		this.names = names;
		this.highlightedItemPos = highlightedItemPos;
	}
	
	public GenericListAdapter(Activity context,
			ArrayList<String> names, ArrayList<Integer> sectionDividerPos) {
		super(context, R.layout.genericlistview, names);
		this.context = context;
		this.names = names;
		this.sectionDividerPos = sectionDividerPos;
	}
	
	public GenericListAdapter(Activity context,
			ArrayList<String> names, ArrayList<Integer> sectionDividerPos, ArrayList<Integer> imageResourceId) {
		super(context, R.layout.genericlistview, names);
		this.context = context;
		this.names = names;
		this.sectionDividerPos = sectionDividerPos;
		this.imageResourceId = imageResourceId;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Recycled views are reused as they are, which is why each later step sets its property
		// explicitly instead of relying on the inflated defaults.
		if(view == null){
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.genericlistview, null, true);
		}
		
		// To enable the list
		view.setEnabled(true);
		
		// Define layout parameter for list view
		view.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
		TextView txtTitle = (TextView) view.findViewById(R.id.text);
		txtTitle.setText(names.get(position));
		if (highlightedItemPos == position) {
			txtTitle.setTextColor(highlightedTextColor);
		} else {
			txtTitle.setTextColor(Color.WHITE); // Default color
		}
		
		TextView txtSectionDivider = (TextView) view.findViewById(R.id.sectionDidiver);
		try{
			ImageView  imageView = (ImageView)view.findViewById(R.id.imageView);
			if(imageView != null && imageResourceId != null){
				// An empty id list, or an id of 0 or below, hides the icon. An id list shorter
				// than names throws IndexOutOfBoundsException on get, which is caught below.
				if(imageResourceId.size() > 0 && imageResourceId.get(position) > 0){
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageResource(imageResourceId.get(position));
				}
				else
					imageView.setVisibility(View.GONE);
			}
		}catch(IndexOutOfBoundsException e){
			// After logging, the icon keeps whatever visibility the recycled view already had.
			Log.e(LOG_TAG, "Image resource array index is out of boundary", e);
		}
		
		// Divider rows show the name as header text in place of the title and are disabled.
		// GatewaySelect passes null here, so none of its rows are dividers.
		if (sectionDividerPos != null && sectionDividerPos.contains(position)) {
			txtSectionDivider.setVisibility(View.VISIBLE);
			txtSectionDivider.setText(names.get(position));
			txtTitle.setVisibility(View.GONE);
			view.setEnabled(false);
		} else{
			txtSectionDivider.setVisibility(View.GONE);
			txtTitle.setVisibility(View.VISIBLE);
		}
		return view;
	}
}
