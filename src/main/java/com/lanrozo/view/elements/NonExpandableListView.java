/*
 * An ExpandableListView whose groups always stay open. Group clicks are consumed so they never
 * collapse a group. All groups are expanded when an adapter is set, and a DataSetObserver expands
 * them again whenever the adapter reports a change, from attach until detach.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class NonExpandableListView extends ExpandableListView{

	private GroupExpander expander;

	public NonExpandableListView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Returning true marks the click as handled, so the list never toggles the group.
		setOnGroupClickListener(new OnGroupClickListener() {

			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		
		expander = new GroupExpander();
	}

	public NonExpandableListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NonExpandableListView(Context context) {
		this(context, null);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		expandGroups();
	}


	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		// The observer is only registered while attached, and only when an adapter is already set
		// at attach time.
		if(getExpandableListAdapter()!=null)
			getExpandableListAdapter().registerDataSetObserver(expander);
	}

	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		// Covers a detach with no adapter and an observer that was never registered, for which
		// DataSetObserver unregistration throws IllegalStateException.
		try{
		getExpandableListAdapter().unregisterDataSetObserver(expander);
		}catch(NullPointerException|IllegalStateException e){}
	}

	private void expandGroups(){
		// Expands every group index from 0 to getGroupCount() - 1.
		for (int i = 0; i < getExpandableListAdapter().getGroupCount(); i++) {
			expandGroup(i);
		}
	}

	private class GroupExpander extends DataSetObserver{

		@Override
		public void onChanged() { expandGroups(); }
		
		@Override
		public void onInvalidated() { expandGroups(); }
		
	}
}
