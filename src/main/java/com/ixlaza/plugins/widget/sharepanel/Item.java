/*
 * Holds the id, title and icon of one share-panel entry; ShareDiglog gives the id to the entry's
 * view and passes the whole item to the click listener.
 */
package com.ixlaza.plugins.widget.sharepanel;

import android.graphics.drawable.Drawable;

/**
 * One share panel entry, taken from a menu item.
 */
public class Item
{
    private int id;
    private CharSequence title;
    private Drawable icon;

    public Item(int id, CharSequence title, Drawable icon)
    {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId()
    {
        return id;
    }

    public CharSequence getTitle()
    {
        return title;
    }

    public Drawable getIcon()
    {
        return icon;
    }
}
