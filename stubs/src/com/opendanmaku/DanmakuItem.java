/*
 * Stand-in for OpenDanmaku's DanmakuItem (not served by any registry): one comment that moves from
 * its start x to the left edge of the DanmakuView.
 */
package com.opendanmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class DanmakuItem {
    private final CharSequence content;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float speed;
    private float x;
    int row = 0;

    public DanmakuItem(Context context, CharSequence content, int startX) {
        this.content = content;
        float density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        paint.setTextSize(16 * density);
        speed = 2 * density;
        x = startX;
    }

    /**
     * Draws the comment on its row and moves it left; false once it has left the view.
     */
    boolean draw(Canvas canvas) {
        canvas.drawText(content, 0, content.length(), x, (row + 1) * paint.getTextSize() * 1.5f, paint);
        x -= speed;
        return x + paint.measureText(content, 0, content.length()) > 0;
    }
}
