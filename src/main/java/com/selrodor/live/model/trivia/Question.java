package com.selrodor.live.model.trivia;

import com.google.gson.u.c_2;

/**
 * A trivia question whose four answers are separate JSON fields.
 */
public class Question
{

    @c_2("answerFour")
    private String mAnswerFour;

    @c_2("answerThree")
    private String mAnswerThree;

    @c_2("answerTwo")
    private String mAnswerTwo;

    @c_2("answerOne")
    private String mAnswerOne;

    /**
     * Built on first call to getAnswers(); not mapped from JSON.
     */
    private String[] mAnswers;

    @c_2("correctAnswer")
    private int mCorrectAnswer;

    @c_2("note")
    private String mNote;

    @c_2("question")
    private String mQuestion;

    /**
     * Always length 4, in order one to four; missing answers stay null. The same array is returned
     * each time.
     */
    public String[] getAnswers()
    {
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
