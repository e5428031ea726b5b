/*
 * Draws list rows with a title and an optional line of subtext, and can draw chosen positions as
 * disabled section headers. The names, subtext and divider lists are held in fields that
 * updateData can replace, and getView reads them by position.
 */
package com.lanrozo.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrozo.utils.Utility;

import java.util.ArrayList;

public class GenericListAdapter2 extends ArrayAdapter<String> {
	private final Activity context;
	private ArrayList<String> names;
	private ArrayList<String> subtext;
	private ArrayList<Integer> sectionDividerPos;

	public GenericListAdapter2(Activity context,
			ArrayList<String> menuOptions, ArrayList<String> subtext) {
		// ArrayAdapter keeps this list for its row count, so any names list given later to
		// updateData needs at least as many entries.
		super(context, R.layout.genericlistview, menuOptions);
		this.context = context;
		updateData(menuOptions, subtext);
	}

	public GenericListAdapter2(Activity context,
			ArrayList<String> menuOptions, ArrayList<String> subtext, ArrayList<Integer> sectionDividerPos) {
		super(context, R.layout.genericlistview, menuOptions);
		this.context = context;
		updateData(menuOptions, subtext, sectionDividerPos);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view == null){
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.genericlistview2, null, true);
		}
		
		TextView txtTitle = (TextView) view.findViewById(R.id.text);
		txtTitle.setText(names.get(position));
		
		TextView txtSubtext = (TextView) view.findViewById(R.id.text2);
		
		TextView txtSectionDivider = (TextView) view.findViewById(R.id.sectionDidiver);
		// Header rows hide both the title and the subtext and are disabled. Every other row is
		// enabled again, because the view may be a recycled header.
		if (sectionDividerPos != null && sectionDividerPos.contains(position)) {
			txtSectionDivider.setVisibility(View.VISIBLE);
			txtSectionDivider.setText(names.get(position));
			txtTitle.setVisibility(View.GONE);
			txtSubtext.setVisibility(View.GONE);
			view.setEnabled(false);
		} else{
			txtSectionDivider.setVisibility(View.GONE);
			view.setEnabled(true);
			txtTitle.setVisibility(View.VISIBLE);
			txtSubtext.setVisibility(View.VISIBLE);
			// Subtext is hidden when its list is null, too short for this position, or holds null
			// here. The title is then set to 48 dp tall.
			if (subtext == null || subtext.size() <= 0 || subtext.size() <= position || subtext.get(position) == null){
				txtSubtext.setVisibility(View.GONE);
				txtTitle.setHeight(Utility.dp2px(48));
			}
			else
				txtSubtext.setText(subtext.get(position));
		}
		return view;
	}
	
	/**
	 * Only replaces the fields and does not notify the list, so rows already drawn keep their old
	 * text until getView runs again.
	 */
	public void updateData(ArrayList<String> names, ArrayList<String> subtext){
		this.names = names;
		this.subtext = subtext;
	}
	
	public void updateData(ArrayList<String> names, ArrayList<String> subtext, ArrayList<Integer> sectionDividerPos){
		updateData(names, subtext);
		this.sectionDividerPos = sectionDividerPos;
	}
}
