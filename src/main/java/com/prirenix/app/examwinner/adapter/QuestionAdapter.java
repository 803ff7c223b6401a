/*
 * Flattens a question tree into the adapter's item list in depth-first pre-order, so each
 * RootQuestion is followed by its sub-questions sorted by questionCode. The flattening runs once
 * in the constructor. Subclasses build the row views, and they can use setTextViewValue to show
 * HTML text. RootQuestion rows are disabled, and each item's id is its exerciseID.
 */
package com.prirenix.app.examwinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prirenix.app.examwinner.HTML;
import com.prirenix.app.examwinner.question.ChoiceQuestion;
import com.prirenix.app.examwinner.question.Question;
import com.prirenix.app.examwinner.question.RootQuestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/*
 * 展示考试试卷的Adapter，对考试试卷解析并展示
 */
public abstract class QuestionAdapter extends ArrayAdapter<Question> {
	private Question _question; //试卷

	@Override
	public abstract View getView( int position, View convertView, ViewGroup parent);//展示，子类实现
	protected abstract void initCheckQuestionView(LayoutInflater inflater, View convertView, ChoiceQuestion choiceQuestion);
	protected abstract void initRadioQuestionView(LayoutInflater inflater, View convertView, ChoiceQuestion choiceQuestion);
	
	public Question getQuestion() { //获取试卷
		return _question;
	}
	
	public QuestionAdapter(Context context, Question paper) { //构造器
		// The layout resource of 0 is never used here, because getView is abstract and subclasses
		// build their own rows.
		super(context, 0, new ArrayList<Question>());
		_question = paper;
	
		
		//递归构造问题基包
		addToBases(_question);
	}
	
	/**
	 * Adds the question first and then, for a RootQuestion, its sub-questions. For example,
	 * sub-questions with codes 3, 1 and 2 become rows 1, 2 and 3, each followed by its own
	 * sub-questions.
	 */
	public void addToBases(Question question) { //递归函数，构造问题基包，子题按questionCode排序
		add(question);
		if (question instanceof RootQuestion) {
				
				// Sorts ascending by questionCode in place, which reorders the RootQuestion's own
				// list as well as the rows.
				Collections.sort(((RootQuestion) question).questions, new Comparator<Question>() {
					@Override
					public int compare(Question lhs, Question rhs) {
						return (int) (lhs.questionCode - rhs.questionCode);
					}
				});
			
			for (Question childQuestion : ((RootQuestion) question).questions) {
					addToBases(childQuestion);
			}
		}
	}
	
	@Override
	public boolean isEnabled(int position) { //RootQuestion不可选
		Question question = getItem(position);
		return !(question instanceof RootQuestion);
	}
	
	/**
	 * The value is trimmed first. A null value clears and hides the view. Otherwise type is put in
	 * front of the value and the result is parsed as HTML, so an empty value still shows the type
	 * text.
	 */
	protected void setTextViewValue(TextView textView, String type, String value) { //展开了需要加载的textview类型和内容
		String realValue = trim(value);
		if (realValue == null) {
			textView.setText(null);
			textView.setVisibility(View.GONE);
		}else {

			textView.setText(HTML.fromHtml(getContext(), type + realValue));
			
			
			textView.setVisibility(View.VISIBLE);
		}
	}
	
	private String trim(String value) {
		return value == null ? null : value.trim();
	}
	
	@Override
	public long getItemId(int position) { //返回考试的ID
		Question question = getItem(position);
		return question.exerciseID;
	}

}
