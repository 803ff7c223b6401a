/*
 * Adds a swipe-left menu to each row of a ListView. setAdapter wraps the caller's adapter in
 * MenuAdapter, whose getView puts each row view into a MenuLayout next to a strip of buttons built
 * by the SwipeMenuCreator. onTouchEvent records the press and, on a left swipe, sets _openPosition
 * through setOpenPosition, which shows the strip on that visible row and hides it on the others.
 * bind reapplies the open state when a row view is reused. Each MenuLayout reads the creator once,
 * when it is built, so the creator must be set before rows are created.
 */
package custom.widgets.swipelist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows show a menu of buttons at their right edge after a left swipe; a tap on a
 * button reports the row's position, and the menu closes unless the listener returns true.
 */
public class SwipeMenuListView extends ListView
{
    public interface OnMenuItemClickListener
    {
        /**
         * position is the row's adapter position and index the button's place in the menu;
         * returning true keeps the menu open.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator _menuCreator;
    private OnMenuItemClickListener _menuItemClickListener;
    /**
     * At most one row is open at a time; INVALID_POSITION means none.
     */
    private int _openPosition = INVALID_POSITION;
    private float _downX;
    private float _downY;
    private int _downPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context)
    {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator)
    {
        _menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener)
    {
        _menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // Any adapter is wrapped; null is passed on unwrapped.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN:
            _downX = ev.getX();
            _downY = ev.getY();
            // The row under the press, or INVALID_POSITION when the press is outside every row.
            _downPosition = pointToPosition((int) _downX, (int) _downY);
            break;
        case MotionEvent.ACTION_UP:
            float dx = ev.getX() - _downX;
            float dy = ev.getY() - _downY;
            // Opens only for a leftward move beyond the touch slop that is more horizontal than
            // vertical: dx -40 and dy 10 with a slop of 16 opens the pressed row. A swipe to the
            // right does not close it.
            if (_downPosition != INVALID_POSITION && -dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && Math.abs(dx) > Math.abs(dy))
            {
                setOpenPosition(_downPosition);
            }
            break;
        }
        // The event still goes to ListView, so scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    private void setOpenPosition(int position)
    {
        _openPosition = position;
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            if (child instanceof MenuLayout)
                ((MenuLayout) child).setOpen(getFirstVisiblePosition() + i == _openPosition);
        }
    }

    /**
     * A row: the adapter's own view, and the menu buttons beside it, shown only while open.
     */
    private class MenuLayout extends LinearLayout
    {
        private View _content;
        private final LinearLayout _menuView;
        private final SwipeMenu _menu = new SwipeMenu();
        private int _position;

        MenuLayout(Context context)
        {
            super(context);
            setOrientation(HORIZONTAL);
            _menuView = new LinearLayout(context);
            _menuView.setVisibility(GONE);
            // Without a creator the strip stays empty.
            if (_menuCreator != null)
                _menuCreator.create(_menu);
            for (int i = 0; i < _menu.getMenuItems().size(); i++)
            {
                SwipeMenuItem item = _menu.getMenuItems().get(i);
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                button.setBackgroundDrawable(item.getBackground());
                final int index = i;
                button.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // _position is read at tap time, so a reused row reports the row it shows
                        // now.
                        boolean keepOpen = _menuItemClickListener != null
                                && _menuItemClickListener.onMenuItemClick(_position, _menu, index);
                        if (!keepOpen)
                            setOpenPosition(INVALID_POSITION);
                    }
                });
                _menuView.addView(button, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            addView(_menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void bind(int position, View content)
        {
            _position = position;
            if (content != _content)
            {
                if (_content != null)
                    removeView(_content);
                _content = content;
                // Index 0 with weight 1 puts the content first, filling the width the strip leaves
                // at the right.
                addView(content, 0, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            // Reapplies the open state, since this view may have shown another row before.
            setOpen(position == _openPosition);
        }

        void setOpen(boolean open)
        {
            _menuView.setVisibility(open ? VISIBLE : GONE);
        }
    }

    /**
     * Wraps the caller's adapter so each of its views sits in a MenuLayout.
     */
    private class MenuAdapter implements ListAdapter
    {
        private final ListAdapter _adapter;

        MenuAdapter(ListAdapter adapter)
        {
            _adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            MenuLayout layout = convertView instanceof MenuLayout ? (MenuLayout) convertView : new MenuLayout(getContext());
            // The row's previous content goes to the wrapped adapter as its convertView, so that
            // adapter can reuse it.
            layout.bind(position, _adapter.getView(position, layout._content, layout));
            return layout;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return _adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position)
        {
            return _adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer)
        {
            // Observers go to the wrapped adapter, so its notifyDataSetChanged refreshes this
            // list.
            _adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer)
        {
            _adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount()
        {
            return _adapter.getCount();
        }

        @Override
        public Object getItem(int position)
        {
            return _adapter.getItem(position);
        }

        @Override
        public long getItemId(int position)
        {
            return _adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds()
        {
            return _adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position)
        {
            // One view type for every row, so any MenuLayout can be recycled for any position.
            return 0;
        }

        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public boolean isEmpty()
        {
            return _adapter.isEmpty();
        }
    }
}
