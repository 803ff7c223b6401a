/*
 * Shows the navigation drawer's list of subjects that the user has. Each onResume reloads the list
 * from the user database and binds it through SubjectCategoryAdapter. Tapping a row passes the
 * matching SubjectItem to the host's changeSubject. onResume uses _drawerLinearLayout, so it
 * depends on onCreateView having run first.
 */
package com.prirenix.app.examwinner.main;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prirenix.app.examwinner.R;
import com.prirenix.app.examwinner.adapter.SubjectCategoryAdapter;
import com.prirenix.app.examwinner.db.UserDataBaseHelper;
import com.prirenix.app.examwinner.subject.model.SubjectItem;

import java.util.ArrayList;

public class DrawerFragment extends Fragment {
    private LinearLayout _drawerLinearLayout;
    private ListView _drawerListView;
    private ArrayList<SubjectItem> _subjects = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _drawerLinearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_drawer, container);

        return _drawerLinearLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The database is opened and closed inside each resume, and only the returned list is kept
        // afterwards.
        UserDataBaseHelper userDataBaseHelper = new UserDataBaseHelper(getActivity());
        SQLiteDatabase userDB = userDataBaseHelper.getReadableDatabase();
        // The list is replaced on every resume so the drawer reflects subjects added or removed
        // elsewhere. The click handler indexes this same list, so positions match the adapter.
        _subjects = UserDataBaseHelper.getHasSubjects(getActivity(), userDB);
        userDB.close();

        _drawerListView = (ListView) _drawerLinearLayout.findViewById(R.id.drawerListView);

        SubjectCategoryAdapter subjectCategoryAdapter = new SubjectCategoryAdapter(getActivity(), -1, _subjects,
                0, R.layout.fragment_drawer_cell);

        _drawerListView.setAdapter(subjectCategoryAdapter);
        _drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                _drawerListView.setSelection(position);
                SubjectItem selectedSubject = _subjects.get(position);
                ((HomeActivity) getActivity()).changeSubject(selectedSubject);
            }
        });

        // After each rebind, the list is marked selected and scrolled to the first row.
        _drawerListView.setSelected(true);
        _drawerListView.setSelection(0);
    }
}
