package custom.widgets.swipelist;

/**
 * Fills the menu that a row of a SwipeMenuListView shows when it is swiped left.
 */
public interface SwipeMenuCreator
{
    void create(SwipeMenu menu);
}
