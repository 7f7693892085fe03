/*
 * Single-method callback that receives the Item that was clicked.
 */
package com.ixlaza.plugins.widget.sharepanel;

public interface OnItemClickListener
{
    void click(Item item);
}
