/*
 * One trivia question that Gson fills with four separate answer strings, a correct-answer value, a
 * note and the question text. getAnswers gathers the four answers into a single array.
 */
package com.selrodor.live.model.trivia;

import com.google.gson.annotations.SerializedName;

public class Question
{

    @SerializedName("answerFour")
    private String mAnswerFour;

    @SerializedName("answerThree")
    private String mAnswerThree;

    @SerializedName("answerTwo")
    private String mAnswerTwo;

    @SerializedName("answerOne")
    private String mAnswerOne;

    /**
     * Cache that getAnswers builds on its first call.
     */
    private String[] mAnswers;

    @SerializedName("correctAnswer")
    private int mCorrectAnswer;

    @SerializedName("note")
    private String mNote;

    @SerializedName("question")
    private String mQuestion;

    public String[] getAnswers()
    {
        // Built once, in the order one, two, three, four. A missing answer stays null in its slot,
        // and later calls return the same array, so writes into it persist.
        if (mAnswers == null)
        {
            mAnswers = new String[4];
            mAnswers[0] = mAnswerOne;
            mAnswers[1] = mAnswerTwo;
            mAnswers[2] = mAnswerThree;
            mAnswers[3] = mAnswerFour;
        }

        return mAnswers;
    }

    public int getCorrectAnswer()
    {
        return mCorrectAnswer;
    }

    public String getNote()
    {
        return mNote;
    }

    public String getQuestion()
    {
        return mQuestion;
    }
}
