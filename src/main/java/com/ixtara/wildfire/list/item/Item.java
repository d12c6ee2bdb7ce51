package com.ixtara.wildfire.list.item;

/**
 * All the entries in the list are entry sub class items or section items that
 * inherit methods that return the state of whether the element item is a table of
 * contents section or an actual list entry
 * @see EntryItemWithToggle
 * @see SectionItem
 */
public interface Item
{
    /*** The String that stores the entry that the item holds ***/
    final String title = "";
    /**
     * Checks if a parent or a child row title
     * 
     * @return true for title headers or false for entry titles
     */
    public boolean isSection();

}
