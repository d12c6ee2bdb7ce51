/*
 * Builds the rows of a list that mixes section headers with toggle rows, and saves which toggles
 * are on as a comma-separated string of two-letter codes in the shared preferences file. For each
 * toggle row, getView maps the row's list position to a code through stateHashTable, reads the
 * saved string, and turns the toggle on if that code is in it. A listener on each toggle then
 * reads the saved string again, adds or removes the row's code, and writes it back under the key
 * "stateSelections". The preferences file and the allStates field are shared by every row's
 * listener.
 */
package com.ixtara.wildfire.list.item;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixtara.wildfire.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * An EntryAdapterWithToggle object provides a set of items that can be either
 * section headers or section entries The list view uses
 * the ArrayAdapter<Item> list content by default because ListView
 * inherit Adapter views that already provide basic data to view management from
 * arrays.
 */
public class EntryAdapterWithToggle extends ArrayAdapter<Item>
{
    /**
     * Name of the preferences file that getView and every toggle listener read and write; opened
     * in private mode each time.
     */
    public static final String MyPREFERENCES = "MyPreferences";
    /***** Initialize string for all states concatenated with commas *****/
    private String allStates                 = "";
    /***** Initialize a hash table to store states based on index *****/
    Hashtable<String, String> stateHashTable = new Hashtable<String, String>();
    /***** Initialize a hash table to retrieve index based on state *****/
    Hashtable<String, String> reverseStateHashTable
            = new Hashtable<String, String>();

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
    public EntryAdapterWithToggle(Context context, ArrayList<Item> items)
    {
        // The resource id of 0 is never used to inflate anything, because getView inflates its own
        // layouts for both row kinds.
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

        // Assigned exactly once on each branch below, so the method returns a header view, a
        // toggle view, or the caller's convertView.
        final View view;

        /***** Assign all elements to the array that was passed in *****/
        Item i = items.get(position);

        if (i != null)
        {
            /*** Set different layout index if it is a section header ***/
            if (i.isSection())
            {
                // The cast holds only if every item reporting isSection() true is a SectionItem.
                final SectionItem si = (SectionItem) i;
                view = vi.inflate(R.layout.list_item_section, null);

                // Clearing the listeners and long-clickability stops header rows from responding
                // to taps or long presses.
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
                view.setLongClickable(false);

                final TextView sectionView = view
                        .findViewById(R.id.list_item_section_text);
                sectionView.setText(si.getTitle());
            }

            /*** Set different layout index if it is a regular entry item and just
             * enter the title ***/
            else
            {
                // Any item that is not a section is cast to EntryItemWithToggle, so the list may
                // hold no other kind of entry.
                final EntryItemWithToggle toggleItem = (EntryItemWithToggle) i;
                view = vi.inflate(R.layout.list_item_entry_state_toggle, null);

                final TextView title = view
                        .findViewById(R.id.list_item_entry_title);
                final ToggleButton simpleToggle = (ToggleButton) view
                        .findViewById(R.id.simpleToggleButton);

                /***** Get current state selections from shared preferences *****/
                Context context = getContext();
                // The application context is used so that every read and write goes to the same
                // preferences file whichever context the adapter was built with.
                Context mainContext = context.getApplicationContext();
                SharedPreferences sharedpreferences;
                sharedpreferences = mainContext
                        .getSharedPreferences(MyPREFERENCES,
                                Context.MODE_PRIVATE);
                // An empty default means nothing has been saved yet, and the restore step below is
                // skipped.
                String currentStates = "";
                currentStates = sharedpreferences.getString("stateSelections",
                        "");

                /***** Add states to the hash table *****/
                stateHashTable.put("0", "AL");
                // The table is keyed by list position as a string, from "0" to "51". Because
                // lookups use the raw adapter position, the order of rows in the list must match
                // these indexes, including any positions taken by section headers. Refilling it on
                // each call stores the same pairs again.
                stateHashTable.put("1", "AK");
                stateHashTable.put("2", "AZ");
                stateHashTable.put("3", "AR");
                stateHashTable.put("4", "CA");
                stateHashTable.put("5", "CO");
                stateHashTable.put("6", "CT");
                stateHashTable.put("7", "DL");
                stateHashTable.put("8", "FL");
                stateHashTable.put("9", "GA");
                stateHashTable.put("10", "HI");
                stateHashTable.put("11", "ID");
                stateHashTable.put("12", "IL");
                stateHashTable.put("13", "IN");
                stateHashTable.put("14", "IA");
                stateHashTable.put("15", "KS");
                stateHashTable.put("16", "KY");
                stateHashTable.put("17", "LA");
                stateHashTable.put("18", "ME");
                stateHashTable.put("19", "MD");
                stateHashTable.put("20", "MA");
                stateHashTable.put("21", "MI");
                stateHashTable.put("22", "MN");
                stateHashTable.put("23", "MS");
                stateHashTable.put("24", "MO");
                stateHashTable.put("25", "MT");
                stateHashTable.put("26", "NE");
                stateHashTable.put("27", "NV");
                stateHashTable.put("28", "NH");
                stateHashTable.put("29", "NJ");
                stateHashTable.put("30", "NM");
                stateHashTable.put("31", "NY");
                stateHashTable.put("32", "NC");
                stateHashTable.put("33", "ND");
                stateHashTable.put("34", "OH");
                stateHashTable.put("35", "OK");
                stateHashTable.put("36", "OR");
                stateHashTable.put("37", "PA");
                stateHashTable.put("38", "RI");
                stateHashTable.put("39", "SC");
                stateHashTable.put("40", "SD");
                stateHashTable.put("41", "TN");
                stateHashTable.put("42", "TX");
                stateHashTable.put("43", "UT");
                stateHashTable.put("44", "VT");
                stateHashTable.put("45", "VA");
                stateHashTable.put("46", "WA");
                stateHashTable.put("47", "WV");
                stateHashTable.put("48", "WI");
                stateHashTable.put("49", "WY");
                stateHashTable.put("50", "GU");
                stateHashTable.put("51", "PR");

                /***** Load states into reverse hash table in 
                 * opposite order from before to reverse the hash table *****/
                for (Map.Entry<String, String> state : stateHashTable.entrySet())
                {
                    // Builds the code-to-index map used to restore saved selections. For example,
                    // "TX" maps back to "42".
                    reverseStateHashTable
                            .put(state.getValue(), state.getKey());
                }

                /***** Make state selections appear when app loads *****/
                if (!currentStates.equals(""))
                {
                    // Java's split drops trailing empty strings, so "CA,TX," gives ["CA","TX"].
                    // The empty-string check below covers a leading or doubled comma.
                    String[] statesArray = currentStates.split(",");
                    for (String state : statesArray)
                    {
                        if (!state.equals(""))
                        {
                            /***** For null safety *****/
                            if (reverseStateHashTable.get(state) != null)
                            {
                                // The stored values are always the numeric keys from
                                // stateHashTable, so parseInt receives a digit string.
                                int getIndexFromReverseStateHashTable = Integer
                                        .parseInt(
                                                reverseStateHashTable.get(state));
                                // Only the code matching this row turns its toggle on. For
                                // position 4 and a saved "CA,TX,", "CA" maps to 4 and the toggle
                                // is checked.
                                if (position == getIndexFromReverseStateHashTable)
                                {
                                    simpleToggle.setChecked(true);
                                }
                            }
                        }
                    }
                }

                // The listener is attached after the restored check state is set, so that
                // restoring does not fire it and rewrite preferences. If it were attached first,
                // setChecked(true) would trigger a write.
                simpleToggle
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                        {
                            @Override public void onCheckedChanged(CompoundButton compoundButton,
                                    boolean checked)
                            {
                                // Both branches reload the saved string first, so each change
                                // starts from what is persisted rather than from another row's
                                // in-memory value.
                                if (checked)
                                {
                                    /***** Read the stored state selections *****/
                                    Context context = getContext();
                                    Context mainContext = context
                                            .getApplicationContext();
                                    SharedPreferences sharedpreferences;
                                    sharedpreferences = mainContext
                                            .getSharedPreferences(
                                                    MyPREFERENCES,
                                                    Context.MODE_PRIVATE);
                                    allStates = sharedpreferences
                                            .getString("stateSelections", "");

                                    String elementItemWithToggle = stateHashTable
                                            .get(String.valueOf(position));
                                    // The code is appended only when it does not already appear in
                                    // the string. For example, checking position 42 with "CA,TX,"
                                    // saved leaves it unchanged.
                                    if (!allStates
                                            .contains(elementItemWithToggle))
                                    {
                                        // Each code is stored followed by a comma, giving the
                                        // "XX,XX," format that the restore step splits on.
                                        allStates = allStates
                                                .concat(elementItemWithToggle);
                                        allStates = allStates.concat(",");
                                    }
                                }

                                /***** When user unchecks state *****/
                                else
                                {

                                    /***** #1 Remove state from string *****/
                                    String elementItemWithToggle = stateHashTable
                                            .get(String.valueOf(position));

                                    /***** Read the stored state selections *****/
                                    Context context = getContext();
                                    Context mainContext = context
                                            .getApplicationContext();
                                    SharedPreferences sharedpreferences;
                                    sharedpreferences = mainContext
                                            .getSharedPreferences(
                                                    MyPREFERENCES,
                                                    Context.MODE_PRIVATE);
                                    allStates = sharedpreferences
                                            .getString("stateSelections", "");

                                    /***** Compare the state */
                                    if (allStates.contains(
                                            elementItemWithToggle))
                                    {
                                        // Removing the code together with its trailing comma keeps
                                        // the format intact. Unchecking position 4 with "CA,TX,"
                                        // saved leaves "TX,".
                                        String elementItem = elementItemWithToggle
                                                .concat(",");
                                        allStates = allStates
                                                .replace(elementItem, "");
                                    }
                                }

                                /***** Finally store updated state *****/
                                Context context = getContext();
                                Context mainContext = context
                                        .getApplicationContext();
                                SharedPreferences sharedpreferences;
                                sharedpreferences = mainContext
                                        .getSharedPreferences(MyPREFERENCES,
                                                Context.MODE_PRIVATE);
                                // apply() updates the in-memory preferences at once and writes to
                                // disk in the background, so the next getView or listener read
                                // sees the new string.
                                SharedPreferences.Editor editor = sharedpreferences
                                        .edit();
                                editor.putString("stateSelections", allStates);
                                editor.apply();
                            }
                        });

                /*** Now just set the title of the regular entry ***/
                if (title != null)
                {
                    // Because toggleItem is typed as EntryItemWithToggle, this reads the
                    // instance's own title rather than the empty constant declared in Item.
                    title.setText(toggleItem.title);
                }
            }
        } else
        {
            // For a null item, the caller's convertView is returned unchanged, and it may itself
            // be null.
            view = convertView;
        }
        return view;
    }
}
