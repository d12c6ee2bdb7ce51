package com.ixtara.wildfire.list.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtara.wildfire.R;

import java.util.ArrayList;

/**
 * An EntryAdapter object provides a set of items that can be either
 * section headers or section entries, shown in a list view.
 */
public class EntryAdapter extends ArrayAdapter<Item>
{
    /**
     * Private member variable that stores the items shown in the list
     */
    private final ArrayList<Item> items;

    /*** Private member layout reference variable for the item entry ***/
    private final LayoutInflater vi;

    /**
     * Default Entry Adapter Constructor
     *
     * @param context
     *            - context used to inflate the list item layouts
     * @param items
     *            - List of Items that contain the Strings displayed in the list
     */
    public EntryAdapter(Context context, ArrayList<Item> items)
    {
        super(context, 0, items);
        this.items = items;
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final View view;
        Item i = items.get(position);

        if (i.isSection())
        {
            view = vi.inflate(R.layout.list_item_section, null);

            // Section headers get no click or long-click handling, so tapping a header does
            // nothing.
            view.setOnClickListener(null);
            view.setOnLongClickListener(null);
            view.setLongClickable(false);

            final TextView sectionView = view
                    .findViewById(R.id.list_item_section_text);
            sectionView.setText(((SectionItem) i).getTitle());
        }
        else
        {
            view = vi.inflate(R.layout.list_item_entry, null);
            final TextView title = view.findViewById(R.id.list_item_entry_title);
            title.setText(((EntryItem) i).title);
        }
        return view;
    }
}
