/*
 * Plain field holder for one exam history row, with IDs, time and score all defaulting to 0.
 */
package com.prirenix.app.examwinner.exam.model;

public class ExamHistoryData {
    public long HISTORY_ID = 0;
    public long EXAM_TYPE_ID = 0;
    public long CHILD_VALUE = 0;
    public long HISTORY_TIME = 0;
    public long HISTORY_SCORE = 0;
}
