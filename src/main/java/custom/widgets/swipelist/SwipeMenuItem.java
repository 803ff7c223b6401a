/*
 * Holds the look of one swipe menu button: a SwipeMenuCreator sets it, and MenuLayout reads it
 * when it builds the button's TextView.
 */
package custom.widgets.swipelist;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its width in pixels, background, title and the title's size (sp)
 * and colour.
 */
public class SwipeMenuItem
{
    /**
     * Used as the button's width in pixels; 0 until set.
     */
    private int _width;
    private Drawable _background;
    private String _title;
    /**
     * Read as sp by the button's TextView; 0 until set.
     */
    private int _titleSize;
    /**
     * A colour int for the title text.
     */
    private int _titleColor;

    public SwipeMenuItem(Context context)
    {
    }

    public void setWidth(int width)
    {
        _width = width;
    }

    public void setBackground(Drawable background)
    {
        _background = background;
    }

    public void setTitle(String title)
    {
        _title = title;
    }

    public void setTitleSize(int titleSize)
    {
        _titleSize = titleSize;
    }

    public void setTitleColor(int titleColor)
    {
        _titleColor = titleColor;
    }

    public int getWidth()
    {
        return _width;
    }

    public Drawable getBackground()
    {
        return _background;
    }

    public String getTitle()
    {
        return _title;
    }

    public int getTitleSize()
    {
        return _titleSize;
    }

    public int getTitleColor()
    {
        return _titleColor;
    }
}
