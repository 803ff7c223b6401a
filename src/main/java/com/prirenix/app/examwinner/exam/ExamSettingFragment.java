/*
 * Shows the child subjects of an exam as a checkable list in which each subject's key is a bit
 * flag inside the long mask childValue, which is inherited from ExamFragment. getChildSubjects
 * supplies the rows and the adapter draws each row's check state from the mask. Tapping a row
 * flips that subject's bits in the mask and redraws the icon. newInstance puts the exam type ID
 * and the starting mask into the fragment arguments. The close button returns through the
 * inherited _listener's onBackToInformation.
 */
package com.prirenix.app.examwinner.exam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirenix.app.examwinner.R;

import java.util.Map;

public class ExamSettingFragment
        extends ExamFragment {
    public static ExamSettingFragment newInstance(long examTypeID, long childValue) {
        ExamSettingFragment fragment = new ExamSettingFragment();
        Bundle args = new Bundle();
        args.putLong("EXAM_TYPE_ID", examTypeID);
        args.putLong("CHILD_VALUE", childValue);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_setting, container, false);

        Map.Entry<Long, String>[] childSubjects = getChildSubjects();

        ArrayAdapter<Map.Entry<Long, String>> adapter =
                new ArrayAdapter<Map.Entry<Long, String>>(getActivity(), 0, childSubjects) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Recycled rows arrive with a convertView, so the layout is inflated only
                        // for new rows.
                        if (convertView == null) {
                            convertView = LayoutInflater.from(getContext())
                                    .inflate(R.layout.question_item_check, null);
                        }

                        final Map.Entry<Long, String> entry = getItem(position);
                        final ImageView imageView = (ImageView) convertView.findViewById(android.R.id.selectedIcon);
                        // A row is checked when any bit of its key is set in the mask, for example
                        // key 2 with mask 6 gives 2 & 6 = 2, which is checked.
                        setChecked(imageView, (entry.getKey() & childValue) > 0);
                        if ((entry.getKey() & childValue) > 0) {
                            imageView.setImageState(new int[]{android.R.attr.state_checked}, true);
                        } else {
                            imageView.setImageState(new int[]{}, true);
                        }

                        final TextView textView = (TextView) convertView.findViewById(android.R.id.content);
                        textView.setText(entry.getValue());
                        (convertView.findViewById(android.R.id.title)).setVisibility(View.GONE);

                        // The listener is set again on each bind so a recycled row captures its
                        // current entry and icon, not the entry it showed before.
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Toggle this subject's bit in the selected mask
                                if ((entry.getKey() & childValue) > 0) {
                                    // XOR with Long.MAX_VALUE inverts every bit below the sign, so
                                    // the AND clears only this key's bits, for example key 4 with
                                    // mask 6 gives 2.
                                    childValue = (entry.getKey() ^ Long.MAX_VALUE) & childValue;
                                } else {
                                    // OR adds the key's bits, for example key 4 with mask 2 gives
                                    // 6.
                                    childValue = entry.getKey() | childValue;
                                }

                                // Only this row's icon is redrawn, and the new mask is kept in the
                                // inherited field.
                                setChecked(imageView, (entry.getKey() & childValue) > 0);
                            }
                        });

                        return convertView;
                    }
                };


        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);

        View closeButton = view.findViewById(android.R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _listener.onBackToInformation(v);
            }
        });

        return view;
    }

    /**
     * Sets the icon's drawable state to state_checked, or to the empty state array to show it
     * unchecked.
     */
    private static void setChecked(ImageView imageView, boolean isChecked) {
        if (isChecked) {
            imageView.setImageState(new int[]{android.R.attr.state_checked}, true);
        } else {
            imageView.setImageState(new int[]{}, true);
        }
    }
}
