/* Stand-in for SwipeSelector's SwipeItem: an item's value, title and description. */
package com.roughike.swipeselector;

public class SwipeItem {
    public final Object value;
    public final String title;
    public final String description;

    public SwipeItem(Object value, String title, String description) {
        this.value = value;
        this.title = title;
        this.description = description;
    }
}
