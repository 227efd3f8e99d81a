package com.selrodor.live.model;

import android.graphics.Color;
import android.support.annotation.CheckResult;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.selrodor.live.model.settings.CUEEngineConfig;
import com.selrodor.live.model.settings.CueInstructions;
import com.selrodor.live.model.settings.CueMenu;
import com.selrodor.live.model.settings.SelfieCamInstructionalView;
import com.google.gson.u.c_2;

/**
 * Model for the server data
 */
@SuppressWarnings({"unused", "WeakerAccess"})
@Keep
public class CUEData {

    // Fallback in milliseconds when the server omits rankQueryDelayTime, so 20000 means 20
    // seconds.
    private static final long DEFAULT_RANK_QUESRY_DELAY = 20000;
    // Fallback in milliseconds when the server omits rankerQueryTimeout, so 47000 means 47
    // seconds.
    private static final long DEFAULT_RANK_QUEARY_TIMEOUT = 47000;
    // Fallback in milliseconds when the server omits rankQueryRetryInterval, so 5000 means 5
    // seconds.
    private static final long DEFAULT_RANK_QUEARY_RETRY_INTERVAL = 5000;
    // Fallback in milliseconds when the server omits triviaMaxDelayTime, so 3000 means 3 seconds.
    private static final long DEFAULT_TRIVIA_MAX_DELAY = 3000;
    // Used both as the field's initial value and as the getter's fallback when the field is null,
    // so the two always agree.
    private static final boolean DEFAULT_BLE_RELAY_ENABLED = false;

    @Nullable
    @c_2("services")
    private CUEServices mServices;

    @c_2("engineConfigAndroid")
    private CUEEngineConfig mEngineConfig;

    @Nullable
    @c_2("FAQ")
    private CUEFaq[] mFaqs;

    // Server sends this in seconds as a float, and the getter converts it to milliseconds.
    @Nullable
    @c_2("rankQueryDelayTime")
    private Float mRankQueryDelayTime;

    @Nullable
    @c_2("rankerQueryTimeout")
    private Float mRankerQueryTimeout;

    @Nullable
    @c_2("rankQueryRetryInterval")
    private Float mRankQueryRetryInterval;

    @Nullable
    @c_2("triviaMaxDelayTime")
    private Float mTriviaMaxDelayTime;

    @Nullable
    @c_2("designatedDemoApiKey")
    private String mDemoApiKey;

    @Nullable
    @c_2("email")
    private String mEmail;

    // Starts true, so review requests stay on unless the server sends false.
    @c_2("requestReview")
    private boolean mRequestReview = true;

    @Nullable
    @c_2("disclaimer")
    private String mDisclaimer;

    @Nullable
    @c_2("clientImageUrl")
    private String mClientImageUrl;

    @Nullable
    @c_2("disclaimerAlt")
    private String mDisclaimerAlt;

    @Nullable
    @c_2("demoTrackURL")
    private String mDemoTrackUrl;

    @Nullable
    @c_2("CUEtakephotosenabled")
    private Boolean mTakePhotosEnabled;

    @Nullable
    @c_2("CUEaskedpermissionForAutomaticPhotosPressedAllow")
    private Boolean mAskedPermissionForAutomaticPhotosPressedAllow;

    @Nullable
    @c_2("CUEusefrontcamera")
    private Boolean mUseFrontCamera;

    @Nullable
    @c_2("linkURL")
    private String mLinkUrl;

    @Nullable
    @c_2("linkURLAlt")
    private String mLinkUrlAlt;

    @Nullable
    @c_2("versions")
    private String[] mVersions;

    @Nullable
    @c_2("demoTriggerTrivia")
    private String mDemoTriggerTrivia;

    @Nullable
    @c_2("demoTriggerSelfieCam")
    private String mDemoTriggerSelfieCam;

    @Nullable
    @c_2("demoTriggerLightShow")
    private String mDemoTriggerLightShow;

    @Nullable
    @c_2("demoTriggerLightShowUrl")
    private String mDemoTriggerLightShowUrl;

    @Nullable
    @c_2("demoTriggerSelfieCamUrl")
    private String mDemoTriggerSelfieCamUrl;

    @Nullable
    @c_2("demoTriggerTriviaUrl")
    private String mDemoTriggerTriviaUrl;

    // Primitive with a false default, so a missing key reads as false rather than null.
    @c_2("demoTriggerSingle")
    private boolean mDemoTriggerSingle = false;

    @Nullable
    @c_2("whenText")
    private String mWhenText;

    @Nullable
    @c_2("whenTextTitle")
    private String mWhenTextTitle;

    @Nullable
    @c_2("whenTextBold")
    private String mWhenTextBold;

    @Nullable
    @c_2("automaticPhotographyText")
    private String mAutomaticPhotographyText;

    @Nullable
    @c_2("automaticPhotographyTextTitle")
    private String mAutomaticPhotographyTextTitle;

    @Nullable
    @c_2("automaticPhotographySelfieText")
    private String mAutomaticPhotographySelfieText;

    @Nullable
    @c_2("automaticPhotographySelfieTextTitle")
    private String mAutomaticPhotographySelfieTextTitle;

    @Nullable
    @c_2("photoPermissionTitle")
    private String mPhotoPermissionTitle;

    @Nullable
    @c_2("photoPermissionBody")
    private String mPhotoPermissionBody;

    @Nullable
    @c_2("WhatIsText")
    private String mWhatIsText;

    @Nullable
    @c_2("WhatIsTextTitle")
    private String mWhatIsTextTitle;

    // Kept as the raw string and parsed only when read, so a malformed value fails in the getter,
    // not while parsing the server data.
    @Nullable
    @c_2("clientThemeColor")
    private String mClientThemeColor;

    @Nullable
    @c_2("footercenterbody")
    private String mFooterCenterBody;

    @Nullable
    @c_2("footercentertitle")
    private String mFooterCenterTitle;

    @Nullable
    @c_2("footerleftbody")
    private String mFooterLeftBody;

    @Nullable
    @c_2("footerlefttitle")
    private String mFooterLeftTitle;

    @Nullable
    @c_2("footerrightbody")
    private String mFooterRightBody;

    @Nullable
    @c_2("footerrighttitle")
    private String mFooterRightTitle;

    @Nullable
    @c_2("fomo")
    private String mFomo;

    @Nullable
    @c_2("fomobutton")
    private String mFomoButton;

    @Nullable
    @c_2("fomoAlt")
    private String mFomoAlt;

    @Nullable
    @c_2("menuTextOne")
    private String mMenuTextOne;

    @Nullable
    @c_2("menuTextTwo")
    private String mMenuTextTwo;

    @Nullable
    @c_2("menuTextThree")
    private String mMenuTextThree;

    @Nullable
    @c_2("menuTextFour")
    private String mMenuTextFour;

    @Nullable
    @c_2("menuTextFive")
    private String mMenuTextFive;

    @Nullable
    @c_2("substitle")
    private String mSubtitle;

    @Nullable
    @c_2("title")
    private String mTitle;

    @Nullable
    @c_2("demoText")
    private String mDemoText;

    @Nullable
    @c_2("directions")
    private String mDirections;

    @Nullable
    @c_2("sections")
    private String mSections;

    @Nullable
    @c_2("body")
    private String mBody;

    @Nullable
    @c_2("unavailableText")
    private String mUnavailableText;

    @Nullable
    @c_2("unavailableTitle")
    private String mUnavailableTitle;

    @Nullable
    @c_2("unavailableDirectionsText")
    private String mUnavailableDirectionsText;

    @Nullable
    @c_2("unavailableUpdateText")
    private String mUnavailableUpdateText;

    @Nullable
    @c_2("unavailableUpdateTitle")
    private String mUnavailableUpdateTitle;

    @Nullable
    @c_2("unavailableUpdateButtonText")
    private String mUnavailableUpdateButtonText;

    @Nullable
    @c_2("unavailableButtonText")
    private String mUnavailableButtonText;

    @Nullable
    @c_2("diffMin")
    private String mDiffMin;

    @Nullable
    @c_2("winningPercentage")
    private String mWinningPercentage;

    // Primitive, so a missing key reads as false, unlike the nullable showMicView below, which can
    // tell absent from false.
    @c_2("shouldShowMicView")
    private boolean mShouldShowMicView;

    @Nullable
    @c_2("SC_instructionalViewTitle")
    private String mSelfiecamInstructionalViewTitle;

    @Nullable
    @c_2("SC_instructionalViewBodyRight1")
    private String mSelfiecamInstructionalViewBodyRight1;

    @Nullable
    @c_2("SC_instructionalViewBodyRight2")
    private String mSelfiecamInstructionalViewBodyRight2;

    @Nullable
    @c_2("SC_instructionalViewBodyRight3")
    private String mSelfiecamInstructionalViewBodyRight3;

    @Nullable
    @c_2("instructionalViewTitleAndroid")
    private String mInstructionalViewTitle;

    @Nullable
    @c_2("instructionalViewBodyLeft1Android")
    private String mInstructionalViewBodyLeft1;

    @Nullable
    @c_2("instructionalViewBodyLeft2Android")
    private String mInstructionalViewBodyLeft2;

    @Nullable
    @c_2("instructionalViewBodyLeft3Android")
    private String mInstructionalViewBodyLeft3;

    @Nullable
    @c_2("instructionalViewBodyRight1Android")
    private String mInstructionalViewBodyRight1;

    @Nullable
    @c_2("instructionalViewBodyRight2Android")
    private String mInstructionalViewBodyRight2;

    @Nullable
    @c_2("instructionalViewBodyRight3Android")
    private String mInstructionalViewBodyRight3;

    @Nullable
    @c_2("micViewTitleAndroid")
    private String mMicViewTitle;

    @Nullable
    @c_2("micViewSecondaryTitleAndroid")
    private String mMicViewSecondaryTitle;

    @Nullable
    @c_2("micViewBodyAndroid")
    private String mMicViewBody;

    @Nullable
    @c_2("micViewFooterAndroid")
    private String mMicViewFooter;

    // Nullable so callers can tell a key the server never sent apart from an explicit false.
    @Nullable
    @c_2("showMicView")
    private Boolean mShowMicView;

    @Nullable
    @c_2("showInstructional")
    private Boolean mShowInstructional;

    @Nullable
    @c_2("showMicViewDismissButton")
    private Boolean mShowMicViewDismissButton;

    @c_2("useSpinner")
    private boolean mUseSpinner;

    @Nullable
    @c_2("listenerLabelText")
    private String mListenerLabelText;

    @Nullable
    @c_2("showListenerLabel")
    private Boolean mShowListenerLabel;

    @Nullable
    @c_2("listenerLabelTextAndroid")
    private String mListenerLabelTextAndroid;

    // Initialised to the default, but an explicit JSON null can still overwrite it, so the getter
    // checks for null again.
    @Nullable
    @c_2("androidBleRelay")
    private Boolean mBleRelayEnabled = DEFAULT_BLE_RELAY_ENABLED;

    // These three fields have no serialized name annotation, so they are matched by field name, if
    // at all.
    @Nullable
    private SelfieCamInstructionalView mSelfieCamInstructionalView;

    @Nullable
    private CueInstructions mTriviaInstructions;

    @Nullable
    private CueMenu mMenu;

    // The light show, selfie cam and trivia demos default to on; the messaging and DJ mode demos
    // below default to off.
    @c_2("demoLightShow")
    private boolean demoLightShow = true;

    @c_2("demoSelfieCam")
    private boolean demoSelfieCam = true;

    @c_2("demoTrivia")
    private boolean demoTrivia = true;

    @c_2("demoMessaging")
    private boolean demoMessaging = false;

    @c_2("demoDJMode")
    private boolean demoDJMode = false;

    @Nullable
    public Boolean getAskedPermissionForAutomaticPhotosPressedAllow() {
        return mAskedPermissionForAutomaticPhotosPressedAllow;
    }

    @Nullable
    public String getAutomaticPhotographySelfieText() {
        return mAutomaticPhotographySelfieText;
    }

    @Nullable
    public String getAutomaticPhotographySelfieTextTitle() {
        return mAutomaticPhotographySelfieTextTitle;
    }

    @Nullable
    public String getAutomaticPhotographyText() {
        return mAutomaticPhotographyText;
    }

    @Nullable
    public String getAutomaticPhotographyTextTitle() {
        return mAutomaticPhotographyTextTitle;
    }

    /**
     * @return The server data body
     */
    @Nullable
    public String getBody() {
        return mBody;
    }

    /**
     * @return The client image url from the server.
     */
    @CheckResult
    @Nullable
    public String getClientImageUrl() {
        return mClientImageUrl;
    }

    /**
     * @return The client theme color from the server.
     */
    @CheckResult
    @Nullable
    public Integer getClientThemeColor() {
        // Returns a packed ARGB int, or null when the server sent no color. Color.parseColor
        // throws IllegalArgumentException on a string it cannot parse, so a bad server value
        // surfaces here.
        return mClientThemeColor != null ? Color.parseColor(mClientThemeColor) : null;
    }

    @Nullable
    public String getDemoApiKey() {
        return mDemoApiKey;
    }

    @Nullable
    public String getDemoText() {
        return mDemoText;
    }

    @Nullable
    public String getDemoTrackUrl() {
        return mDemoTrackUrl;
    }

    @Nullable
    public String getDemoTriggerLightShow() {
        return mDemoTriggerLightShow;
    }

    @Nullable
    public String getDemoTriggerLightShowUrl() {
        return mDemoTriggerLightShowUrl;
    }

    @Nullable
    public String getDemoTriggerSelfieCam() {
        return mDemoTriggerSelfieCam;
    }

    @Nullable
    public String getDemoTriggerSelfieCamUrl() {
        return mDemoTriggerSelfieCamUrl;
    }

    @Nullable
    public String getDemoTriggerTrivia() {
        return mDemoTriggerTrivia;
    }

    @Nullable
    public String getDemoTriggerTriviaUrl() {
        return mDemoTriggerTriviaUrl;
    }

    @Nullable
    public String getDiffMin() {
        return mDiffMin;
    }

    /**
     * @return The server data directions
     */
    @Nullable
    public String getDirections() {
        return mDirections;
    }

    /**
     * @return The server data disclaimer
     */
    @Nullable
    public String getDisclaimer() {
        return mDisclaimer;
    }

    @Nullable
    public String getEmail() {
        return mEmail;
    }

    @Nullable
    public CUEEngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    /**
     * @return The server data FAQ
     */
    @Nullable
    public CUEFaq[] getFaqs() {
        return mFaqs;
    }

    @Nullable
    public String getFomo() {
        return mFomo;
    }

    @Nullable
    public String getFomoButton() {
        return mFomoButton;
    }

    @Nullable
    public String getFooterCenterBody() {
        return mFooterCenterBody;
    }

    @Nullable
    public String getFooterCenterTitle() {
        return mFooterCenterTitle;
    }

    @Nullable
    public String getFooterLeftBody() {
        return mFooterLeftBody;
    }

    @Nullable
    public String getFooterLeftTitle() {
        return mFooterLeftTitle;
    }

    @Nullable
    public String getFooterRightBody() {
        return mFooterRightBody;
    }

    @Nullable
    public String getFooterRightTitle() {
        return mFooterRightTitle;
    }

    /**
     * @return The server data instruction left 1
     */
    @Nullable
    public String getInstructionalViewBodyLeft1() {
        return mInstructionalViewBodyLeft1;
    }

    /**
     * @return The server data instruction left 2
     */
    @Nullable
    public String getInstructionalViewBodyLeft2() {
        return mInstructionalViewBodyLeft2;
    }

    /**
     * @return The server data instruction left 3
     */
    @Nullable
    public String getInstructionalViewBodyLeft3() {
        return mInstructionalViewBodyLeft3;
    }

    /**
     * @return The server data instruction right 1
     */
    @Nullable
    public String getInstructionalViewBodyRight1() {
        return mInstructionalViewBodyRight1;
    }

    /**
     * @return The server data instruction right 2
     */
    @Nullable
    public String getInstructionalViewBodyRight2() {
        return mInstructionalViewBodyRight2;
    }

    /**
     * @return The server data instruction right 3
     */
    @Nullable
    public String getInstructionalViewBodyRight3() {
        return mInstructionalViewBodyRight3;
    }

    /**
     * @return The server data instruction title
     */
    @Nullable
    public String getInstructionalViewTitle() {
        return mInstructionalViewTitle;
    }

    @Nullable
    public String getLinkUrl() {
        return mLinkUrl;
    }

    @Nullable
    public String getListenerLabelText() {
        return mListenerLabelText;
    }

    // Always returns a new five-element array in menu order, one to five, and never null itself.
    // Each slot may still be null when that menu text was not sent.
    @Nullable
    public String[] getMenuTexts() {
        return new String[]{
                mMenuTextOne,
                mMenuTextTwo,
                mMenuTextThree,
                mMenuTextFour,
                mMenuTextFive
        };
    }

    /**
     * @return The server data mic view body
     */
    @Nullable
    public String getMicViewBody() {
        return mMicViewBody;
    }

    /**
     * @return The server data mic view footer
     */
    @Nullable
    public String getMicViewFooter() {
        return mMicViewFooter;
    }

    /**
     * @return The server data mic view secondary title
     */
    @Nullable
    public String getMicViewSecondaryTitle() {
        return mMicViewSecondaryTitle;
    }

    /**
     * @return The server data mic view title
     */
    @Nullable
    public String getMicViewTitle() {
        return mMicViewTitle;
    }

    @Nullable
    public String getPhotoPermissionBody() {
        return mPhotoPermissionBody;
    }

    @Nullable
    public String getPhotoPermissionTitle() {
        return mPhotoPermissionTitle;
    }

    // Converts server seconds to milliseconds, truncating toward zero; 1.5 becomes 1500 and 0.0004
    // becomes 0. Falls back to 20000 ms when the value is absent.
    public long getRankQueryDelayTime() {
        return mRankQueryDelayTime != null ? (long) (1000 * mRankQueryDelayTime) : DEFAULT_RANK_QUESRY_DELAY;
    }

    // Same seconds-to-milliseconds conversion as the delay; 2.5 becomes 2500. Falls back to 5000
    // ms when the value is absent.
    public long getRankQueryRetryInterval() {
        return mRankQueryRetryInterval != null ? (long) (1000 * mRankQueryRetryInterval) : DEFAULT_RANK_QUEARY_RETRY_INTERVAL;
    }

    // Same seconds-to-milliseconds conversion; 30 becomes 30000. Falls back to 47000 ms when the
    // value is absent.
    public long getRankerQueryTimeout() {
        return mRankerQueryTimeout != null ? (long) (1000 * mRankerQueryTimeout) : DEFAULT_RANK_QUEARY_TIMEOUT;
    }

    /**
     * @return The server data selfiecam instruction right 1
     */
    @Nullable
    public String getSelfiecamInstructionalViewBodyRight1() {
        return mSelfiecamInstructionalViewBodyRight1;
    }

    /**
     * @return The server data selfiecam instruction right 2
     */
    @Nullable
    public String getSelfiecamInstructionalViewBodyRight2() {
        return mSelfiecamInstructionalViewBodyRight2;
    }

    /**
     * @return The server data selfiecam instruction right 3
     */
    @Nullable
    public String getSelfiecamInstructionalViewBodyRight3() {
        return mSelfiecamInstructionalViewBodyRight3;
    }

    /**
     * @return The server data selfiecam instruction title
     */
    @Nullable
    public String getSelfiecamInstructionalViewTitle() {
        return mSelfiecamInstructionalViewTitle;
    }

    @Nullable
    public CUEServices getServices() {
        return mServices;
    }

    @Nullable
    public Boolean getShowInstructional() {
        return mShowInstructional;
    }

    @Nullable
    public Boolean getShowMicView() {
        return mShowMicView;
    }

    @Nullable
    public Boolean getShowMicViewDismissButton() {
        return mShowMicViewDismissButton;
    }

    @Nullable
    public String getSubtitle() {
        return mSubtitle;
    }

    @Nullable
    public Boolean getTakePhotosEnabled() {
        return mTakePhotosEnabled;
    }

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    // Same seconds-to-milliseconds conversion; 0.75 becomes 750. Falls back to 3000 ms when the
    // value is absent.
    public long getTriviaMaxDelayTime() {
        return mTriviaMaxDelayTime != null ? (long) (1000 * mTriviaMaxDelayTime) : DEFAULT_TRIVIA_MAX_DELAY;
    }

    @Nullable
    public String getUnavailableButtonText() {
        return mUnavailableButtonText;
    }

    @Nullable
    public String getUnavailableDirectionsText() {
        return mUnavailableDirectionsText;
    }

    @Nullable
    public String getUnavailableText() {
        return mUnavailableText;
    }

    @Nullable
    public String getUnavailableTitle() {
        return mUnavailableTitle;
    }

    @Nullable
    public String getUnavailableUpdateButtonText() {
        return mUnavailableUpdateButtonText;
    }

    @Nullable
    public String getUnavailableUpdateText() {
        return mUnavailableUpdateText;
    }

    @Nullable
    public String getUnavailableUpdateTitle() {
        return mUnavailableUpdateTitle;
    }

    @Nullable
    public Boolean getUseFrontCamera() {
        return mUseFrontCamera;
    }

    @Nullable
    public String[] getVersions() {
        return mVersions;
    }

    @Nullable
    public String getWhatIsText() {
        return mWhatIsText;
    }

    @Nullable
    public String getWhatIsTextTitle() {
        return mWhatIsTextTitle;
    }

    @Nullable
    public String getWhenText() {
        return mWhenText;
    }

    @Nullable
    public String getWhenTextBold() {
        return mWhenTextBold;
    }

    @Nullable
    public String getWhenTextTitle() {
        return mWhenTextTitle;
    }

    @Nullable
    public String getWinningPercentage() {
        return mWinningPercentage;
    }

    public boolean hasDemoDJMode() {
        return demoDJMode;
    }

    public boolean hasDemoLightShow() {
        return demoLightShow;
    }

    public boolean hasDemoMessaging() {
        return demoMessaging;
    }

    public boolean hasDemoSelfieCam() {
        return demoSelfieCam;
    }

    public boolean hasDemoTrivia() {
        return demoTrivia;
    }

    // Unboxes safely; a null value from the server reads as the default, false.
    public boolean isBleRelayEnabled() {
        return mBleRelayEnabled != null ? mBleRelayEnabled : DEFAULT_BLE_RELAY_ENABLED;
    }

    public boolean isDemoTriggerSingle() {
        return mDemoTriggerSingle;
    }

    public boolean isRequestReviewEnabled() {
        return mRequestReview;
    }
}
