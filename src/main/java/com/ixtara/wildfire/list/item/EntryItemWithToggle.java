package com.ixtara.wildfire.list.item;

/**
 * The EntryItem class for regular list entries that are 
 * checked off by the user allowing either yes or no response
 * 
 */
public class EntryItemWithToggle implements Item
{
    /*** The Strings that store the titles for the list entries ***/
    public final String title;

    /*** Constructor for the EntryItem just sets the title of the entry ***/
    public EntryItemWithToggle(String title)
    {
        this.title = title;
    }

    /*** Accessor method to determine if it a section header label ***/
    @Override public boolean isSection()
    {
        // Always false, so the adapter treats this item as a toggle row and casts it to this
        // class.
        return false;
    }

}
