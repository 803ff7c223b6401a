/*
 * Lists subject categories and subject items in one list, with a one-line layout for categories
 * and a two-line layout for subjects, both replaceable through the second constructor. Each
 * inflated cell carries its layout id as its view id, which getView compares on recycling to
 * decide whether a fresh cell is needed. A subject cell's status text and action icon come from
 * its registration type, validity, whether a database file named after its id exists, and the
 * adapter level. Taps on a clickable icon go to the registered listener along with the icon
 * resource id, so it can tell which action was shown.
 */
package com.prirenix.app.examwinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.app.examwinner.R;
import com.prirenix.app.examwinner.subject.model.SubjectCategory;
import com.prirenix.app.examwinner.subject.model.SubjectItem;

import java.util.List;

public class SubjectCategoryAdapter<T extends SubjectCategory> extends ArrayAdapter<T> {

    //item layout for category
    private int _categoryLayoutId = R.layout.fragment_one_line_cell;

    //item layout for subject
    private int _subjectLayoutId = R.layout.fragment_two_line_cell;

    //item level
    private int _level = 0;

    //item button click listener
    private OnCellButtonClickedListener _listener;


    /**
     * Uses the default one-line and two-line layouts.
     */
    @SuppressWarnings("unchecked")
    public SubjectCategoryAdapter(Context context, int level, List<T> objects) {
        this(context, level, objects, R.layout.fragment_one_line_cell, R.layout.fragment_two_line_cell);
    }

    public SubjectCategoryAdapter(Context context, int level, List<T> objects, int categoryId, int subjectId) {
        super(context, 0, objects);
        _level = level;
        _categoryLayoutId = categoryId;
        _subjectLayoutId = subjectId;
    }

    public int getLevel() {
        return _level;
    }

    @Override
    //get id of the category
    public long getItemId(int position) {
        // The model's own id becomes the row id instead of the position.
        SubjectCategory category = this.getItem(position);
        return category.id;
    }

    //create view by layout
    public View createCell(int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        View view = inflater.inflate(layoutId, null);
        // The layout id marks the cell, so getView can tell which layout a recycled view has.
        view.setId(layoutId);
        return view;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //get category object
        final SubjectCategory category = this.getItem(position);

        //get Id for layout
        int layoutId = (category instanceof SubjectItem ? _subjectLayoutId : _categoryLayoutId);

        //check if should change the layout

        if (convertView == null) {
            // Nothing to recycle, so inflate the layout chosen above.
            convertView = createCell(layoutId);
        } else if (_categoryLayoutId == convertView.getId()) {
            // A recycled category cell is reused only for CATEGORY items, and any other recycled
            // cell only for non-CATEGORY items; e.g. a category-layout view handed in for a
            // subject item is replaced by a new cell.
            if (category.getType() != SubjectCategory.Type.CATEGORY) {
                convertView = createCell(layoutId);
            }
        } else {
            if (category.getType() == SubjectCategory.Type.CATEGORY) {
                convertView = createCell(layoutId);
            }
        }

        //init data for convertView
        TextView content = (TextView) convertView.findViewById(android.R.id.text1);
        content.setText(category.content);

        //set information for detail text and icon

        if (category instanceof SubjectItem) {
            final SubjectItem subject = (SubjectItem) category;

            TextView information = (TextView) convertView.findViewById(android.R.id.text2);
            information.setText(subject.content);

            ImageView imageView = (ImageView) convertView.findViewById(android.R.id.icon);
            imageView.setClickable(true);
            imageView.setImageResource(R.drawable.subject_download);

            // Arrow is the default and stays for REGISTED_SUB, whose detail text keeps
            // subject.content.
            int imageResId = R.drawable.arrow;
            switch (subject.getType()) {
                case NORMAL:
                    information.setText("尚未注册");
                    information.setTextColor(this.getContext().getResources().getColor(R.color.main_tint_text_color));
                    imageResId = R.drawable.arrow;
                    break;

                case REGISTERED:
                    if (subject.isValid()) {
                        // A valid registration counts as downloaded only if <id>.sqlite exists in
                        // the app's database directory; e.g. id 12 checks 12.sqlite. Missing shows
                        // the download icon, present shows the expiry date and the update icon.
                        if (!this.getContext().getDatabasePath(subject.id + ".sqlite").exists()) {
                            //没下载过
                            information.setText("已授权，但尚未下载，建议立即下载");
                            information.setTextColor(this.getContext().getResources().getColor(R.color.main_answer_text_color));
                            imageResId = R.drawable.subject_download;
                        } else {
                            information.setText("有效期至:" + subject.getExpireString());
                            information.setTextColor(this.getContext().getResources().getColor(R.color.main_gray_color));
                            imageResId = R.drawable.subject_update;
                        }
                    } else {
                        // Invalid registrations read as not registered when infos is null and as
                        // expired otherwise; only level 0 offers the register icon.
                        information.setText(subject.infos == null ? "尚未注册" : "超出有效期");
                        information.setTextColor(this.getContext().getResources().getColor(android.R.color.holo_purple));
                        if (_level == 0) {
                            imageResId = R.drawable.subject_register;
                        } else {
                            imageResId = R.drawable.arrow;
                        }
                    }

                    // Level -1 overrides every icon chosen above with the arrow.
                    if (_level == -1) {
                        imageResId = R.drawable.arrow;
                    }
                    break;

                case REGISTED_SUB:
                    break;
            }
            // Final copy so the click listener reports the icon that was shown.
            final int imageRes = imageResId;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener, taps are ignored.
                    if (_listener != null) {
                        _listener.onCellButtonClicked(position, SubjectCategoryAdapter.this, _level, subject, imageRes);
                    }
                }
            });
            // Only icons other than the arrow are clickable, so the arrow never reaches the
            // listener. Set after the listener, which makes the view clickable.
            imageView.setClickable(imageResId != R.drawable.arrow);

            imageView.setImageResource(imageResId);
        } else {
            // Categories show their child count, e.g. three children show 3; a null child list
            // hides the field, while an empty list shows 0.
            if (category.childs != null) {
                TextView information = (TextView) convertView.findViewById(android.R.id.text2);
                information.setText(String.valueOf(category.childs.size()));
                information.setVisibility(View.VISIBLE);
            } else {
                TextView information = (TextView) convertView.findViewById(android.R.id.text2);
                information.setText(null);
                information.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    //item　button click listener
    public void setOnCellButtonClickedListener(OnCellButtonClickedListener listener) {
        _listener = listener;
    }

    public interface OnCellButtonClickedListener {
        void onCellButtonClicked(int position, SubjectCategoryAdapter adapter, int level, SubjectItem subject, int imageId);
    }
}
