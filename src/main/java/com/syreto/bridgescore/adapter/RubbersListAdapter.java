/*
 * Binds a list of Rubber objects to rows of the rubber_item layout, with each row showing the
 * rubber's name and its date as formatted by the Formatter. The caller's list is kept by
 * reference, so the count and the items follow that list, and getView reuses a recycled row when
 * one is supplied.
 */
package com.syreto.bridgescore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syreto.bridgescore.R;
import com.syreto.bridgescore.formatter.Formatter;
import com.syreto.bridgescore.model.Rubber;

import java.util.List;

public class RubbersListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Rubber> rubbersList;
    private final Formatter formatter;

    public RubbersListAdapter(final Context context, final List<Rubber> rubbersList, final Formatter formatter) {
        this.rubbersList = rubbersList;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.formatter = formatter;
    }

    @Override
    public int getCount() {
        return rubbersList.size();
    }

    @Override
    public Rubber getItem(final int i) {
        return rubbersList.get(i);
    }

    @Override
    public long getItemId(final int i) {
        // Ids are the rubber's own id, so they stay tied to the rubber when positions shift.
        return getItem(i).getId();
    }

    @Override
    public View getView(final int i, final View oldView, final ViewGroup viewGroup) {
        final View view;
        // A row is inflated only when no recycled one is given; both text fields are rewritten
        // every time, so stale values in a reused row are replaced.
        if (oldView == null) {
            view = inflater.inflate(R.layout.rubber_item, null);
        } else {
            view = oldView;
        }

        final Rubber rubber = getItem(i);

        final TextView nameText = (TextView)view.findViewById(R.id.rubber_name);
        nameText.setText(rubber.getName());

        final String dateString = formatter.formatDate(rubber.getDate());
        final TextView dateText = (TextView)view.findViewById(R.id.rubber_date);
        dateText.setText(dateString);

        return view;
    }
}
