/*
 * Builds and shows a share dialog anchored to the bottom of the screen from a menu resource, set
 * up through chained calls on one shared instance. init must come before inflateMenu and show,
 * because both use the stored activity; title and orientation may be set in any order. inflateMenu
 * copies each menu item's id, title and icon into Item objects and keeps the click listener. show
 * builds a new dialog each time, closing any one already open.
 */
package com.ixlaza.plugins.widget.sharepanel;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Share panel: a dialog at the bottom of the screen, as wide as the screen, with a title and one
 * view per menu item (icon above title). A tap hands the item to the listener and closes the panel.
 */
public class ShareDiglog
{
    /**
     * Shared across uses, so the title, orientation and items carry over from one use to the next
     * until they are changed.
     */
    private static ShareDiglog _instance = null;

    private Activity activity;
    private Dialog dialog;
    private String title = "";
    /**
     * HORIZONTAL spreads the items over equal widths, and VERTICAL stacks them at full width.
     */
    private int orientation = LinearLayout.HORIZONTAL;
    private List<Item> items = new ArrayList<Item>();
    private OnItemClickListener listener;

    public static ShareDiglog getInstance()
    {
        if (_instance == null)
        {
            _instance = new ShareDiglog();
        }
        return _instance;
    }

    public ShareDiglog init(Activity activity)
    {
        this.activity = activity;
        return this;
    }

    public ShareDiglog title(String title)
    {
        this.title = title;
        return this;
    }

    public ShareDiglog orientation(int orientation)
    {
        this.orientation = orientation;
        return this;
    }

    /**
     * Replaces the items with those of the menu resource.
     */
    public ShareDiglog inflateMenu(int menuRes, OnItemClickListener listener)
    {
        // The PopupMenu serves only as a Menu to inflate into and is never shown.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.getMenuInflater().inflate(menuRes, menu);
        // Earlier items are cleared, so calling this again does not add duplicates.
        items.clear();
        for (int i = 0; i < menu.size(); i++)
        {
            MenuItem menuItem = menu.getItem(i);
            items.add(new Item(menuItem.getItemId(), menuItem.getTitle(), menuItem.getIcon()));
        }
        this.listener = listener;
        return this;
    }

    public void show()
    {
        // Closes a panel still open from an earlier show before the dialog field is replaced.
        hide();
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 24, 0, 24);
        panel.addView(titleView);

        LinearLayout itemsView = new LinearLayout(activity);
        itemsView.setOrientation(orientation);
        boolean horizontal = orientation == LinearLayout.HORIZONTAL;
        for (final Item item : items)
        {
            TextView itemView = new TextView(activity);
            itemView.setId(item.getId());
            itemView.setText(item.getTitle());
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(0, 16, 0, 24);
            itemView.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    hide();
                    // The panel is closed before the listener runs; the listener is the one passed
                    // to the latest inflateMenu.
                    listener.click(item);
                }
            });
            // Horizontal items get width 0 and weight 1, so three items each take a third of the
            // row; vertical items get full width and no weight.
            itemsView.addView(itemView, new LinearLayout.LayoutParams(horizontal ? 0 : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, horizontal ? 1 : 0));
        }
        panel.addView(itemsView);

        dialog = new Dialog(activity);
        // Has to come before setContentView, because Android throws if a window feature is
        // requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(panel);
        Window window = dialog.getWindow();
        // A transparent window background leaves only the white panel visible behind the items.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // Sized after setContentView: the full screen width from Utils, and the panel's own
        // height.
        window.setLayout(Utils.getScreenWidth(activity), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    public void hide()
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }
}
