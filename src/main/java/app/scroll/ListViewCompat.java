package app.scroll;

import android.widget.ListView;

/**
 * Implements compatibility behaviour for {@code ListView}.
 */
public abstract class ListViewCompat
{
    /**
     * Checks if a {@code ListView} can be scrolled vertically.
     * @param absListView - the abs list view.
     * @param direction - negative to check scrolling up, positive to check
     *              scrolling down.
     */
    public static boolean canScrollList(ListView absListView, int direction)
    {
        // Calls the AbsListView methods directly, which needs API level 19 or later.
        return absListView.canScrollList(direction);
    }

    /** Scrolls a {@code ListView} vertically. */
    public static void scrollListBy(ListView absListView, int value) { absListView.scrollListBy(value); }
}
