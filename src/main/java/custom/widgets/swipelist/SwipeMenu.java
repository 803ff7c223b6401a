package custom.widgets.swipelist;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons of one row's swipe menu, in the order they show from left to right.
 */
public class SwipeMenu
{
    private List<SwipeMenuItem> _items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item)
    {
        _items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems()
    {
        return _items;
    }
}
