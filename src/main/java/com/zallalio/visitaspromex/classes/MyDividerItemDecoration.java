/*
 * Reads the theme's divider once, then works through RecyclerView's two decoration callbacks.
 * getItemOffsets reserves the divider's thickness after every item, and onDraw paints the divider
 * into that reserved space. Both callbacks branch on the same orientation test, so the space and
 * the drawing always match. When the theme has no listDivider, neither callback reserves nor draws
 * anything.
 */
package com.zallalio.visitaspromex.classes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider between items: under each one for a vertical list
 * (LinearLayoutManager.VERTICAL), after each one for a horizontal list, margin pixels in from the
 * edges.
 */
public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int orientation;
    private final int margin;

    public MyDividerItemDecoration(Context context, int orientation, int margin) {
        // The array holds one attribute, so its value is at index 0; recycle must come after
        // getDrawable has read it.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = attributes.getDrawable(0);
        attributes.recycle();
        this.orientation = orientation;
        this.margin = margin;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Any orientation value other than VERTICAL is drawn as a horizontal list.
            if (orientation == LinearLayoutManager.VERTICAL) {
                // For example, a child bottom of 200 with a bottomMargin of 8 and a divider 2
                // pixels high fills 208 to 210.
                int top = child.getBottom() + params.bottomMargin;
                // With width 1080, no padding and margin 16, the divider runs from 16 to 1064.
                divider.setBounds(parent.getPaddingLeft() + margin, top,
                        parent.getWidth() - parent.getPaddingRight() - margin, top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop() + margin,
                        left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom() - margin);
            }
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) return;
        // The last item also gets this space, so the list ends with a divider.
        if (orientation == LinearLayoutManager.VERTICAL) outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        else outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }
}
