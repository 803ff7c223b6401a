/*
 * Selects between the two ways an exercise session is organised.
 */
package com.prirenix.app.examwinner.question;

public enum EExerciseMode {
    CHAPTER,
    QUESTIONS   //按照题目编号或章节编号排序
}
