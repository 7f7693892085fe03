/*
 * Stand-in for OpenDanmaku's DanmakuView (not served by any registry): while shown, it draws the
 * text of its items moving right to left, one row per item in turn, and drops those that have
 * left the view.
 */
package com.opendanmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DanmakuView extends View {
    private static final int ROWS = 5;

    private final List<DanmakuItem> items = new ArrayList<DanmakuItem>();
    private int nextRow = 0;
    private boolean shown = false;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        shown = true;
        invalidate();
    }

    public void hide() {
        shown = false;
        invalidate();
    }

    public void addItem(DanmakuItem item) {
        item.row = nextRow;
        items.add(item);
        nextRow = (nextRow + 1) % ROWS;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shown) {
            return;
        }
        Iterator<DanmakuItem> item = items.iterator();
        while (item.hasNext()) {
            if (!item.next().draw(canvas)) {
                item.remove();
            }
        }
        if (!items.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }
}
