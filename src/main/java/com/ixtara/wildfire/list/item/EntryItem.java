package com.ixtara.wildfire.list.item;

/**
 * The EntryItem class for regular list entries
 */
public class EntryItem implements Item
{
    /*** The String that stores the title of the list entry ***/
    public final String title;

    /*** Constructor for the EntryItem just sets the title of the entry ***/
    public EntryItem(String title)
    {
        this.title = title;
    }

    /*** Accessor method to determine if it a section header label ***/
    @Override public boolean isSection()
    {
        return false;
    }

}
