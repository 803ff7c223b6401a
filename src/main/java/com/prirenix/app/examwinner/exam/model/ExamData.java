/*
 * Holds one exam question record, with its IDs, question count, score, type name and text. It
 * implements Parcelable so it can travel inside an Intent or Bundle. writeToParcel and the Parcel
 * constructor handle the same eleven fields in the same order.
 */
package com.prirenix.app.examwinner.exam.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExamData implements Parcelable {
    public long EXAM_ID = 0;
    public long EXAM_TYPE_ID = 0;
    public long CHILD_VALUE = 0;
    public long QUESTION_ID = 0;
    public long EXAM_NUMBER = 0;
    public long EXAM_SCORE = 0;
    public long EXAM_NO = 0;
    public int QUESTION_TYPE = 0;
    public String EXAM_TYPE_NAME = null;
    public String QUESTION_TITLE = null;
    public String QUESTION_CONTENT = null;
    /**
     * This field is not written by writeToParcel, so a copy rebuilt from a Parcel starts at 0.
     */
    public int result = 0;

    public ExamData() {

    }

    /**
     * Reads have to follow writeToParcel field by field, because a Parcel has no field names and
     * any reordering shifts every later value.
     */
    public ExamData(Parcel in) {
        EXAM_ID = in.readLong();
        EXAM_TYPE_ID = in.readLong();
        CHILD_VALUE = in.readLong();
        QUESTION_ID = in.readLong();
        EXAM_NUMBER = in.readLong();
        EXAM_SCORE = in.readLong();
        EXAM_NO = in.readLong();
        QUESTION_TYPE = in.readInt();
        EXAM_TYPE_NAME = in.readString();
        QUESTION_TITLE = in.readString();
        QUESTION_CONTENT = in.readString();
    }

    public static final Parcelable.Creator<ExamData> CREATOR = new Parcelable.Creator<ExamData>() {
        @Override
        public ExamData createFromParcel(Parcel source) {
            return new ExamData(source);
        }

        @Override
        public ExamData[] newArray(int size) {
            return new ExamData[size];
        }
    };

    @Override
    public String toString() {
        // Joins the fields with ">" and Chinese unit suffixes, for example "Math", "Part A", 20
        // and 100 give "Math>Part A>20道>100分". Null strings print as "null".
        return this.EXAM_TYPE_NAME + ">" + this.QUESTION_TITLE + ">" + this.EXAM_NUMBER + "道>" + this.EXAM_SCORE + "分";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(EXAM_ID);
        dest.writeLong(EXAM_TYPE_ID);
        dest.writeLong(CHILD_VALUE);
        dest.writeLong(QUESTION_ID);
        dest.writeLong(EXAM_NUMBER);
        dest.writeLong(EXAM_SCORE);
        dest.writeLong(EXAM_NO);
        dest.writeInt(QUESTION_TYPE);
        dest.writeString(EXAM_TYPE_NAME);
        dest.writeString(QUESTION_TITLE);
        dest.writeString(QUESTION_CONTENT);
    }
}
