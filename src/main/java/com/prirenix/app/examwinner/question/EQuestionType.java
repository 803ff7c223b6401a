/*
 * Enumerates question types whose stored integer codes are their declaration positions, 0 for
 * UnKnow through 10 for FillIn, so the order of the constants must not change. fromRawValue
 * decodes a stored code. getOption collapses related types into the smaller set of answer styles
 * that decide how a question is answered. toString gives the Chinese display name.
 */
package com.prirenix.app.examwinner.question;

public enum EQuestionType {
    UnKnow,         	//0：未知类型
    Radio,          	//1：单选题 =　REdio
    Check,          	//2: 多选题
    MultiRadio,     	//3：共用题干 =　REdio
    AnalogExam,     	//4: 模拟考试
    Judge,          	//5: 是非判断 = Redio
    Subjective,     	//6: 主观分析题 = Subjective 1
    MultiCheck,     	//7: 案例分析题 = Check 1
    Alternative,    	//8: 备选答案题 个数=题数
    MultiAlternative,	//9: 概括大意题 =　Alternative 1
    FillIn;         	//10: 完型填空

    /**
     * Equals the highest code, FillIn's 10, not the number of constants, which is 11.
     */
    public static int MAX_COUNT = 10;

    /**
     * Uses ordinal(), so inserting or reordering constants changes every encoded value while the
     * fixed cases in fromRawValue stay as they are.
     */
    public int rawValue() {
        return ordinal();
    }
    public static EQuestionType fromRawValue(int rawValue) {
        // A code of 0, or any value outside 1 to 10, keeps this UnKnow default.
        EQuestionType type = EQuestionType.UnKnow;
        switch (rawValue) {
            case 1:
                type= EQuestionType.Radio;
                break;
            case 2:
                type= EQuestionType.Check;
                break;
            case 3:
                type= EQuestionType.MultiRadio;
                break;
            case 4:
                type= EQuestionType.AnalogExam;
                break;
            case 5:
                type= EQuestionType.Judge;
                break;
            case 6:
                type= EQuestionType.Subjective;
                break;
            case 7:
                type= MultiCheck;
                break;
            case 8:
                type= Alternative;
                break;
            case 9:
                type= MultiAlternative;
                break;
            case 10:
                type= FillIn;
                break;
        }

        return type;
    }
        public EQuestionStyle getOption(){
        EQuestionStyle style = EQuestionStyle.UnKnow;
        // Shared-stem and true/false types are answered as single choice, and case analysis as
        // multiple choice.
        switch (this){
            case Judge:
            case MultiRadio:
            case Radio:
                style = EQuestionStyle.Radio;
                break;

            case Check:
            case MultiCheck:
                style= EQuestionStyle.Check;
                break;

            case Subjective:
                style = EQuestionStyle.Subjective;
                break;

            case Alternative:
            case MultiAlternative:
                style = EQuestionStyle.Alternative;
                break;
            case FillIn:
                style = EQuestionStyle.FillIn;
                break;
            // A mock exam has no answer style of its own, so it maps to UnKnow, the same as the
            // unmatched UnKnow constant.
            case AnalogExam:
                style = EQuestionStyle.UnKnow;
                break;
        }
        return style;

        }
    // region 重写方法
    @Override
    public String toString() {
        String str="未知类型";
        // UnKnow has no case here and keeps the default label.
        switch (this){
            case AnalogExam:
                str="模拟仿真";
                break;
            case Alternative:
                str="备选答案";
                break;
            case Judge:
                str="对错判断";
                break;
            case Radio:
                str="单项选择";
                break;
            case Check:
                str="多项选择";
                break;
            case FillIn:
                str="完型填空";
                break;
            case MultiAlternative:
                str="概括大意";
                break;
            case MultiCheck:
                str="案例分析";
                break;
            case MultiRadio:
                str="共用题干";
                break;
            case Subjective:
                str="主观分析";
                break;
            default:
                break;
        }

        return str;
    }
    // endregion
}
