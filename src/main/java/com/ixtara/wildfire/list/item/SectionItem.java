package com.ixtara.wildfire.list.item;

/**
 * The SectionItem class for the section headers of a list
 */
public class SectionItem implements Item
{
    /*** The String that stores the title of the section header ***/
    private final String title;

    /*** Constructor for the SectionItem just sets the title of the section ***/
    public SectionItem(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    /*** Accessor method to determine if it a section header label ***/
    @Override public boolean isSection()
    {
        return true;
    }

}
