/*
 * Stand-in for SwipeSelector: a TextView showing the selected item's title (and description, if
 * any); items are set, one is selected by index and the selected one is reported. No swiping.
 */
package com.roughike.swipeselector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SwipeSelector extends TextView {
    private SwipeItem[] mItems;
    private int mSelected;

    public SwipeSelector(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setItems(SwipeItem... items) {
        mItems = items;
        selectItemAt(0, false);
    }

    public void selectItemAt(int position, boolean animate) {
        mSelected = position;
        SwipeItem item = mItems[position];
        setText(item.description.isEmpty() ? item.title : item.title + "\n" + item.description);
    }

    public SwipeItem getSelectedItem() { return mItems[mSelected]; }
}
