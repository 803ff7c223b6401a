/*
 * Backs a two-level expandable list of chapters kept in one flat list, where each chapter points
 * to its parent through CHAPTER_PID and -1 marks a top-level chapter. Top-level chapters become
 * the groups, and a group with any sub-chapters gets one child row. That row is a nested
 * ChildListView driven by a ChildChapterListAdapter over the same flat list, so all deeper levels
 * are drawn by the inner adapter. Clicks in the nested list come back through _listener, are
 * matched by id to a chapter in the data, and are passed to the registered
 * OnChapterSelectedListener. Groups and children are recomputed by scanning the list on every
 * call, and nothing is cached.
 */
package com.prirenix.app.examwinner.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.app.examwinner.R;

import custom.utils.DensityUtils;
import custom.widgets.ChildListView;

import java.util.ArrayList;
import java.util.List;

public class ChapterListAdapter extends BaseExpandableListAdapter {
	/**
	 * One node of the flat chapter tree, linked to its parent only by CHAPTER_PID matching another
	 * node's CHAPTER_ID.
	 */
	public static class Chapter {
		public long CHAPTER_ID = 0;
		public long CHAPTER_PID = -1;
		public long CHAPTER_NO = 0;
		public long CHILD_VALUE = 0;
		public boolean CHAPTER_TAKE = true;
		public String CHAPTER_NAME = null;

		/**
		 * Shown as a number beside the chapter by ChildChapterListAdapter, which hides it when it
		 * is zero.
		 */
		public int count = 0;
		
		/**
		 * Cuts the name before the first ASCII "(" and only falls back to a full-width "（" when
		 * there is none, so "Algebra (12)" gives "Algebra " with its trailing space kept. A name
		 * without either bracket is returned whole, and a null name gives null.
		 */
		public String getDescription(){
			String desc = null;
			if(CHAPTER_NAME == null){
				desc = null;
			}else{
				int _pos = CHAPTER_NAME.indexOf("(");
				if(_pos < 0) _pos = CHAPTER_NAME.indexOf("（");
				if(_pos < 0){
					desc = CHAPTER_NAME;
				}else{
					desc = CHAPTER_NAME.substring(0, _pos);
				}
			}
			return desc;
		}

		public String toString() {
			return CHAPTER_NAME;
		}
		
		/**
		 * Appends every ancestor of this chapter, looked up in list, to chapters, but not the
		 * chapter itself. It stops at a root or at a parent already present in chapters, so an
		 * ancestor chain that is already recorded is not added again. If several entries share the
		 * parent id, all of them are added and followed.
		 */
		public void addParentTo(List<Chapter> chapters, List<Chapter> list){
			if(CHAPTER_PID == -1) return;
			for(Chapter c : chapters){
				if(c.CHAPTER_ID == CHAPTER_PID){
					return;
				}
			}
			for(Chapter c : list){
				if(c.CHAPTER_ID == CHAPTER_PID){
					chapters.add(c);
					c.addParentTo(chapters, list);
				}
			}
		}
	}
	
    private Context _context;
    private List<Chapter> _data;

    public interface OnChapterSelectedListener {
    	boolean onChapterSelected(Chapter chapter);
    }
    public List<Chapter> getChapters() {
    	return _data;
    }

    private OnChapterSelectedListener _selectedListener;

    public void setOnChapterSelectedListener(OnChapterSelectedListener listener) {
    	_selectedListener = listener;
    }
    
    /**
     * Installed on each nested list. The id it receives comes from
     * ChildChapterListAdapter.getChildId, which is a CHAPTER_ID, so it can be matched directly
     * against _data. It returns the listener's answer, false when no chapter matches, and true
     * (the click is consumed) when no listener is set.
     */
    private ExpandableListView.OnChildClickListener _listener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            if (_selectedListener != null) {
            	for(Chapter chapter : _data){
            		if(chapter.CHAPTER_ID == id){
            			return _selectedListener.onChapterSelected(chapter);
            		}
            	}
            	return false;
            }
            return true;
        }
    };
    
	public ChapterListAdapter(@NonNull Context context, @NonNull List<Chapter> data) {
        _context = context;
        _data = data;
    }
    
    /**
     * A null parent gives the roots, and any other parent gives its direct children. Both keep
     * their order in _data and cost one pass over the whole list per call.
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
    	return getChapters(null).size();
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		Chapter chapter = getChapters(null).get(groupPosition);
    	// Always 0 or 1, because the single child row holds the whole nested sub-tree rather than
    	// one row per sub-chapter.
    	return getChapters(chapter).size() > 0 ? 1 : 0;
	}
	@Override
	public Object getGroup(int groupPosition) {
		return getChapters(null).get(groupPosition);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Chapter chapter = getChapters(null).get(groupPosition);
		return getChapters(chapter).get(childPosition);
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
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
            // The view is inflated without a parent, so the layout params below must be set by
            // hand. The height is ITEM_HEIGHT in dp converted to pixels.
            convertView = layoutInflater.inflate(R.layout.expandable_list_group, null);
            
            final int _height = DensityUtils.dip2px(_context.getApplicationContext(), ChildChapterListAdapter.ITEM_HEIGHT);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _height));
        }

        TextView text = (TextView) convertView.findViewById(android.R.id.title);
        text.setText(chapter.CHAPTER_NAME);
        
        ImageView icon = (ImageView) convertView.findViewById(android.R.id.icon);
        // The state_expanded state selects the expanded image of the indicator drawable, and an
        // empty state array returns it to the collapsed image.
        if(isExpanded) {
        	icon.setImageState(new int[] { android.R.attr.state_expanded }, true);
        }else {
        	icon.setImageState(new int[] { }, true);
        }
        
        return convertView;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Chapter chapter = (Chapter) getGroup(groupPosition);
		
        // A new nested list is built on every call and convertView is ignored. The inner adapter
        // receives the whole _data and uses this group's chapter as its root.
        ChildListView view = new ChildListView(_context);
        ChildChapterListAdapter adapter = new ChildChapterListAdapter(_context, _data, chapter);
        view.setAdapter(adapter);
        // Hides the list's default arrow, because the group layout draws its own icon.
        view.setGroupIndicator(null);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        view.setOnChildClickListener(_listener);
        
		return view;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
