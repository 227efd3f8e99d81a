/*
 * Settings for a triggerable of type TYPE_TRIVIA, filled by Gson. They cover the question list,
 * coupon and sponsor links, result titles, display timings in seconds, and several colors kept as
 * strings. Color getters turn a non-empty string into a packed int with Color.parseColor and
 * return INVALID_COLOR for null or empty. Timing getters return whole milliseconds. setQuestions
 * is the only mutator and replaces the question list wholesale.
 */
package com.selrodor.live.model.trivia;

import android.graphics.Color;
import android.text.TextUtils;

import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUETriggerable;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TriviaGame implements CUETriggerable
{

    /**
     * Value the color getters return when their field is null or empty; check for it before
     * applying a color.
     */
    public static final int INVALID_COLOR = -1;

    /**
     * Null when "triviaQuestions" is absent and no setQuestions call has replaced it.
     */
    @SerializedName("triviaQuestions")
    private List<Question> mQuestions;

    @SerializedName("service")
    private CUEService service;

    @SerializedName("note")
    private String mNote;

    @SerializedName("navBarColor")
    private String mNavBarColor;

    @SerializedName("clientID")
    private String mClientId;

    @SerializedName("winnerCouponURL")
    private String mWinnerCouponURL;

    @SerializedName("loserCouponURL")
    private String mLoserCouponURL;

    @SerializedName("timerViewColorForeground")
    private String mTimerViewColorForeground;

    @SerializedName("timerViewColorExpiring")
    private String mTimerViewColorExpiring;

    @SerializedName("timerViewColorNormal")
    private String mTimerViewColorNormal;

    @SerializedName("selectedAnswerColor")
    private String mSelectedAnswerColor;

    @SerializedName("xButtonColor")
    private String mXButtonColor;

    @SerializedName("resultViewTitleCalculating")
    private String mResultViewTitleCalculating;

    @SerializedName("resultViewTitleLoser")
    private String mResultViewTitleLoser;

    @SerializedName("resultViewTitleWinner")
    private String mResultViewTitleWinner;

    @SerializedName("questionDisplayDuration")
    private float mQuestionDisplayDuration;

    @SerializedName("questionTitleDisplayDuration")
    private float mQuestionTitleDisplayDuration;

    @SerializedName("rulesDisplayDuration")
    private float mRulesDisplayDuration;

    @SerializedName("sponsorImageURL")
    private String mSponsorImageURL;

    /**
     * Zero when the JSON omits "numberOfWinners".
     */
    @SerializedName("numberOfWinners")
    private int mNumberOfWinners;

    /**
     * Held as a String rather than a boolean, so hasConsolationPrize returns the raw JSON text, or
     * null when the key is absent.
     */
    @SerializedName("hasConsolationPrize")
    private String mHasConsolationPrize;

    public String getClientId()
    {
        return mClientId;
    }

    public String getLoserCouponURL()
    {
        return mLoserCouponURL;
    }

    public int getNavBarColor()
    {
        // Color.parseColor reads forms such as "#RRGGBB" and "#AARRGGBB", so "#FF0000" gives
        // 0xFFFF0000. It throws IllegalArgumentException on text it cannot read, so a malformed
        // non-empty value fails here instead of yielding INVALID_COLOR.
        return !TextUtils.isEmpty(mNavBarColor) ? Color.parseColor(mNavBarColor) : INVALID_COLOR;
    }

    public String getNote()
    {
        return mNote;
    }

    public int getNumberOfWinners()
    {
        return mNumberOfWinners;
    }

    public long getQuestionDisplayDuration()
    {
        // Converts seconds to milliseconds with truncation, so 12.5 gives 12500.
        return (long)(mQuestionDisplayDuration * 1000);
    }

    public long getQuestionTitleDisplayDuration()
    {
        return (long)(mQuestionTitleDisplayDuration * 1000);
    }

    public List<Question> getQuestions()
    {
        // Returns the list itself rather than a copy, so changes made through it are seen by this
        // object.
        return mQuestions;
    }

    public String getResultViewTitleCalculating()
    {
        return mResultViewTitleCalculating;
    }

    public String getResultViewTitleLoser()
    {
        return mResultViewTitleLoser;
    }

    public String getResultViewTitleWinner()
    {
        return mResultViewTitleWinner;
    }

    public long getRulesDisplayDuration()
    {
        return (long)(mRulesDisplayDuration * 1000);
    }

    public int getSelectedAnswerColor()
    {
        // Follows the same rule as getNavBarColor: null or empty gives INVALID_COLOR, otherwise
        // the string is parsed on every call with no caching.
        return !TextUtils.isEmpty(mSelectedAnswerColor) ? Color.parseColor(mSelectedAnswerColor) : INVALID_COLOR;
    }

    @Override
    public CUEService getService()
    {
        return service;
    }

    public String getSponsorImageURL()
    {
        return mSponsorImageURL;
    }

    public int getTimerViewColorExpiring()
    {
        return !TextUtils.isEmpty(mTimerViewColorExpiring) ? Color.parseColor(mTimerViewColorExpiring) : INVALID_COLOR;
    }

    public int getTimerViewColorForeground()
    {
        return !TextUtils.isEmpty(mTimerViewColorForeground) ? Color.parseColor(mTimerViewColorForeground) : INVALID_COLOR;
    }

    public int getTimerViewColorNormal()
    {
        return !TextUtils.isEmpty(mTimerViewColorNormal) ? Color.parseColor(mTimerViewColorNormal) : INVALID_COLOR;
    }

    public String getWinnerCouponURL()
    {
        return mWinnerCouponURL;
    }

    public int getXButtonColor()
    {
        return !TextUtils.isEmpty(mXButtonColor) ? Color.parseColor(mXButtonColor) : INVALID_COLOR;
    }

    public String hasConsolationPrize()
    {
        return mHasConsolationPrize;
    }

    public void setQuestions(List<Question> questions)
    {
        // Stores the given reference as is and accepts null; later getQuestions calls return that
        // same list.
        mQuestions = questions;
    }

    @Override
    public int getType()
    {
        return TYPE_TRIVIA;
    }
}
