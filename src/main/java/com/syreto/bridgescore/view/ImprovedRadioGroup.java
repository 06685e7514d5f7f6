/*
 * Makes RadioGroups nested anywhere inside this one act as one group, so checking a button in one
 * clears the others. Nested groups are found through hierarchy callbacks as views are added. Each
 * is given this view as its checked-change listener and tracked in groups. check, clearCheck and
 * getCheckedRadioButtonId then work across all tracked groups instead of this view's direct
 * buttons.
 */
package com.syreto.bridgescore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import java.util.Collection;
import java.util.LinkedList;

public class ImprovedRadioGroup extends RadioGroup implements ViewGroup.OnHierarchyChangeListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Nested groups in the order they were found; check and getCheckedRadioButtonId take the first
	 * match in this order.
	 */
	private Collection<RadioGroup> groups = new LinkedList<RadioGroup>();
	
	public ImprovedRadioGroup(Context context) {
		super(context);
		setOnHierarchyChangeListener(this);
	}

	public ImprovedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnHierarchyChangeListener(this);
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		if (child instanceof RadioGroup) {
			RadioGroup group = (RadioGroup)child;
			group.setOnCheckedChangeListener(this);
			groups.add(group);
		} else if (child instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) child;
			// A plain container is scanned only for the children it holds when it is added; views
			// added to it later are not reported here.
			for (int i = 0; i < group.getChildCount(); ++i) {
				onChildViewAdded(group, group.getChildAt(i));
			}
		}
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		if (child instanceof RadioGroup) {
			RadioGroup group = (RadioGroup)child;
			group.setOnCheckedChangeListener(null);
			groups.remove(group);
		} else if (child instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) child;
			for (int i = 0; i < group.getChildCount(); ++i) {
				onChildViewRemoved(group, group.getChildAt(i));
			}
		}
	}

	@Override
	public void check(int id) {
		if (id == NO_ID) {
			clearCheck();
			return;
		}
		// Checking inside the owning group fires onCheckedChanged, which clears every other group;
		// an id found in no tracked group is ignored.
		for (RadioGroup group : groups) {
			if (group.findViewById(id) != null) {
				group.check(id);
				break;
			}
		}
	}

	@Override
	public void clearCheck() {
		for (RadioGroup group : groups) {
			group.clearCheck();
		}
	}

	@Override
	public int getCheckedRadioButtonId() {
		// NO_ID means no button is checked, matching RadioGroup's own convention.
		int id = NO_ID;
		for (RadioGroup group : groups) {
			if (group.getCheckedRadioButtonId() != NO_ID) {
				id = group.getCheckedRadioButtonId();
				break;
			}
		}
		return id;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A NO_ID callback comes from a clear, so there is nothing to pass on.
		if (checkedId != NO_ID) {
			for (RadioGroup otherGroup : groups) {
				if (otherGroup != group) {
					// Detaching the listener around clearCheck keeps the cleared group from
					// calling back into this method while groups is being iterated.
					otherGroup.setOnCheckedChangeListener(null);
					otherGroup.clearCheck();
					otherGroup.setOnCheckedChangeListener(this);
				}
			}
		}
	}
}
