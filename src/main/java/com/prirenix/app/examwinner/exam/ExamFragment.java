/*
 * A base fragment for the exam setting tabs. It reads its exam type and child subject value from
 * the arguments, and it pulls exam types, child subjects, exam data and history from an
 * ExamSettingActivity host. Activity launches are forwarded to the host through OnExamListener,
 * which onAttach requires the host to implement; the getters also cast the host to
 * ExamSettingActivity.
 */
package com.prirenix.app.examwinner.exam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.prirenix.app.examwinner.NavigationSubjectActivity;
import com.prirenix.app.examwinner.exam.model.ExamData;
import com.prirenix.app.examwinner.exam.model.ExamHistoryData;
import com.prirenix.app.examwinner.subject.model.SubjectItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExamFragment extends Fragment {

    protected static final String EXAM_TYPE_ID = "EXAM_TYPE_ID";
    protected static final String CHILD_VALUE = "CHILD_VALUE";

    /**
     * Each fragment filters by its own exam type. The child subject mask is static, so the tabs
     * share the scope that the settings tab edits.
     */
    protected long examTypeID = 0;
    protected static long childValue = 0;

    public SubjectItem getSubject() {
        return ((NavigationSubjectActivity)getActivity()).getSubject();
    }

    protected OnExamListener _listener;

    /**
     * Copies the host's map entries into an array in the map's iteration order, so callers can
     * index them by position.
     */
    public Map.Entry<Integer, String>[] getExamTypes() {

        Map<Integer, String> examTypes = ((ExamSettingActivity)getActivity()).getExamTypes();
        Map.Entry<Integer, String>[] examTypeArray = new Map.Entry[examTypes.size()];
        return examTypes.entrySet().toArray(examTypeArray);
    }

    public Map.Entry<Long, String>[] getChildSubjects() {

        Map<Long, String> childSubjects = ((ExamSettingActivity)getActivity()).getChildSubjects();
        Map.Entry<Long, String>[] childSubjectArray = new Map.Entry[childSubjects.size()];
        return childSubjects.entrySet().toArray(childSubjectArray);
    }

    public List<ExamData> getExamDatas() {
        return ((ExamSettingActivity)getActivity()).getExamDatas();
    }

    public List<ExamHistoryData> getHistoryDatas() {
        return ((ExamSettingActivity)getActivity()).getHistoryDatas();
    }

    /**
     * Returns only the ExamData whose EXAM_TYPE_ID equals this fragment's examTypeID. The list is
     * empty when nothing matches.
     */
    public ArrayList<ExamData> getCurrentExamDatas() {

        ArrayList<ExamData> datas = new ArrayList<ExamData>();

        for(ExamData data : getExamDatas()) {
            if(data.EXAM_TYPE_ID == examTypeID) {
                datas.add(data);
            }
        }

        return datas;
    }

    /**
     * Both values travel in the arguments and are read back in onCreate.
     */
    public static ExamFragment newInstance(long examTypeID, long childValue) {
        ExamFragment fragment = new ExamFragment();
        Bundle args = new Bundle();
        args.putLong(EXAM_TYPE_ID, examTypeID);
        args.putLong(CHILD_VALUE, childValue);
        fragment.setArguments(args);
        return fragment;
    }

    public ExamFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            examTypeID = getArguments().getLong(EXAM_TYPE_ID);
            // Each fragment's onCreate overwrites the static child value, so the last fragment
            // created sets the value shared by all tabs.
            childValue = getArguments().getLong(CHILD_VALUE);
        }
    }

    /**
     * A launch requested while detached is silently dropped, because the listener is null then.
     */
    public void startOtherActivity(Intent intent) {
        if(_listener != null) {
            this._listener.onStartActivity(intent);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            _listener = (OnExamListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }
}
