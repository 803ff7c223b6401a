/*
 * Renders the sub-tree below one chapter inside the nested row of ChapterListAdapter. The direct
 * children of _chapter become groups, and their direct children become rows, so only two levels
 * below _chapter are shown. Every lookup rescans the shared flat list by parent id. Child ids are
 * the chapters' CHAPTER_ID values, which lets the outer adapter's click listener find the clicked
 * chapter.
 */
package com.prirenix.app.examwinner.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.app.examwinner.R;
import com.prirenix.app.examwinner.adapter.ChapterListAdapter.Chapter;

import custom.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ChildChapterListAdapter extends BaseExpandableListAdapter {
    /**
     * Both values are in dp and are converted to pixels through DensityUtils.dip2px.
     * ChapterListAdapter also uses ITEM_HEIGHT for its own group rows.
     */
    public static final int PADDING_LEFT = 60;
    public static final int ITEM_HEIGHT = 44;
    
    private Context _context;
    private List<Chapter> _data;
    private Chapter _chapter;
    
    public ChildChapterListAdapter(@NonNull Context context, @NonNull List<Chapter> data, Chapter chapter) {
        _context = context;
        _data = data;
        _chapter = chapter;
    }
    
    /**
     * This is the same scan as in ChapterListAdapter: a null parent yields the root chapters, and
     * any other parent yields its direct children in list order.
     */
    public List<Chapter> getChapters(Chapter parent){
    	List<Chapter> chapters = new ArrayList<>();
    	for(Chapter chapter : _data){
    		if(parent == null && chapter.CHAPTER_PID == -1){
    			chapters.add(chapter);
    		}else if(parent != null && parent.CHAPTER_ID == chapter.CHAPTER_PID){
    			chapters.add(chapter);
    		}
    	}
    	return chapters;
    }
    
	@Override
	public int getGroupCount() {
    	return getChapters(_chapter).size();
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// Each call rebuilds both levels, so the cost grows with the size of _data multiplied by
		// the number of calls the list view makes.
		Chapter chapter = getChapters(_chapter).get(groupPosition);
    	return getChapters(chapter).size();
	}
	@Override
	public Object getGroup(int groupPosition) {
		return getChapters(_chapter).get(groupPosition);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Chapter chapter = getChapters(_chapter).get(groupPosition);
		return getChapters(chapter).get(childPosition);
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Returns CHAPTER_ID rather than a position. ExpandableListView passes this value as the
		// id to OnChildClickListener, and ChapterListAdapter matches it against its data to find
		// the chapter.
		Chapter chapter = (Chapter)getChild(groupPosition, childPosition);
		return chapter.CHAPTER_ID;
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Chapter chapter = (Chapter) getGroup(groupPosition);
        if (convertView == null) {
        	final LayoutInflater layoutInflater = LayoutInflater.from(_context);
            convertView = layoutInflater.inflate(R.layout.expandable_list_group, null);
            
            // The left indent is applied only when the view is first inflated, and recycled views
            // keep it. The height below is set again on every bind.
            final int _left = DensityUtils.dip2px(_context.getApplicationContext(), PADDING_LEFT);
            convertView.setPadding(_left, 0, 0, 0);
        }

        TextView text = (TextView) convertView.findViewById(android.R.id.title);
        text.setText(chapter.CHAPTER_NAME);
        
        final int _height = DensityUtils.dip2px(_context.getApplicationContext(), ITEM_HEIGHT);
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _height));
        
        ImageView icon = (ImageView) convertView.findViewById(android.R.id.icon);
        if(isExpanded) {
        	icon.setImageState(new int[] { android.R.attr.state_expanded }, true);
        }else {
        	icon.setImageState(new int[] { }, true);
        }
        
        return convertView;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Chapter chapter = (Chapter) getChild(groupPosition, childPosition);
        
        if (convertView == null) {
        	final LayoutInflater layoutInflater = LayoutInflater.from(_context);
            // Child rows use a separate cell layout, which has a second text view for the count.
            convertView = layoutInflater.inflate(R.layout.expandable_list_cell, null);
            
            final int _left = DensityUtils.dip2px(_context.getApplicationContext(), PADDING_LEFT);
            convertView.setPadding(_left, 0, 0, 0);
        }

        TextView desc = (TextView) convertView.findViewById(android.R.id.title);
        desc.setText(chapter.CHAPTER_NAME);
        
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        text.setText(String.valueOf(chapter.count));
        // A zero count removes the number with GONE, so it takes up no space in the row.
        text.setVisibility(chapter.count == 0 ? View.GONE : View.VISIBLE);
        
        final int _height = DensityUtils.dip2px(_context.getApplicationContext(), ITEM_HEIGHT);
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _height));
        
		return convertView;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
