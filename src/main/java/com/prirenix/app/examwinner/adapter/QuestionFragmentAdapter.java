/*
 * Supplies a ViewPager with one page per question, creating each page through
 * QuestionFragment.newInstance from the question and its position. The list is stored as passed,
 * so the page count is always its current size.
 */
package com.prirenix.app.examwinner.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.prirenix.app.examwinner.question.Question;
import com.prirenix.app.examwinner.question.fragments.QuestionFragment;

import java.util.List;

public class QuestionFragmentAdapter extends FragmentPagerAdapter {

    private final List<Question> _questions;

    public QuestionFragmentAdapter(FragmentManager fragmentManager, @NonNull List<Question> questions) {
        super(fragmentManager);

        _questions = questions;
    }

    @Override
    public Fragment getItem(int position) {
        Question question = _questions.get(position);
        return QuestionFragment.newInstance(question, position);
    }

    @Override
    public int getCount() {
        return _questions.size();
    }
}
