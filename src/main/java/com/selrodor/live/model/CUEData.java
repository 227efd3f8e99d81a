/*
 * Holds the configuration and display text that the app receives from its server. Gson fills it
 * from a JSON object, with each field's @SerializedName giving its key. Most members are nullable
 * strings or three-state Booleans that are returned unchanged, so callers must treat a missing key
 * as null. A few getters derive values: timing keys arrive as seconds in a Float and come back as
 * milliseconds, with fixed fallbacks. The theme color string is parsed to an ARGB int, and the
 * five menu strings are gathered into one array. Nested services and engine settings are exposed
 * as their own model objects.
 */
package com.selrodor.live.model;

import android.graphics.Color;
import android.support.annotation.CheckResult;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.selrodor.live.model.settings.CUEEngineConfig;
import com.selrodor.live.model.settings.CueInstructions;
import com.selrodor.live.model.settings.CueMenu;
import com.selrodor.live.model.settings.SelfieCamInstructionalView;
import com.google.gson.annotations.SerializedName;

/**
 * Model for the server data
 */
@SuppressWarnings({"unused", "WeakerAccess"})
@Keep
public class CUEData {

    // Fallbacks in milliseconds that the timing getters return when the server omits the matching
    // key; for example, a missing rankQueryDelayTime yields 20000 ms, that is 20 seconds.
    private static final long DEFAULT_RANK_QUERY_DELAY = 20000;
    private static final long DEFAULT_RANK_QUERY_TIMEOUT = 47000;
    private static final long DEFAULT_RANK_QUERY_RETRY_INTERVAL = 5000;
    private static final long DEFAULT_TRIVIA_MAX_DELAY = 3000;
    // Serves both as the initializer of mBleRelayEnabled and as the fallback in isBleRelayEnabled,
    // so relaying stays off unless the server sends androidBleRelay as true.
    private static final boolean DEFAULT_BLE_RELAY_ENABLED = false;

    // Lists of light shows, selfie cams, UPN containers, trivia games and live controllers; null
    // when the JSON has no services object.
    @Nullable
    @SerializedName("services")
    private CUEServices mServices;

    // Android engine settings under the key engineConfigAndroid; the field carries no @Nullable,
    // but getEngineConfig marks its result nullable because the key can be absent.
    @SerializedName("engineConfigAndroid")
    private CUEEngineConfig mEngineConfig;

    // The JSON key is FAQ in upper case; Gson matches keys case-sensitively, so the server must
    // send exactly this spelling.
    @Nullable
    @SerializedName("FAQ")
    private CUEFaq[] mFaqs;

    // Timing values arrive in seconds and may be fractional. They stay boxed so that an absent key
    // (null) can be told apart from an explicit 0, and only the absent key is replaced by a
    // default.
    @Nullable
    @SerializedName("rankQueryDelayTime")
    private Float mRankQueryDelayTime;

    // The key is rankerQueryTimeout, spelled differently from the other rank keys; its getter
    // falls back to 47000 ms.
    @Nullable
    @SerializedName("rankerQueryTimeout")
    private Float mRankerQueryTimeout;

    @Nullable
    @SerializedName("rankQueryRetryInterval")
    private Float mRankQueryRetryInterval;

    @Nullable
    @SerializedName("triviaMaxDelayTime")
    private Float mTriviaMaxDelayTime;

    @Nullable
    @SerializedName("designatedDemoApiKey")
    private String mDemoApiKey;

    @Nullable
    @SerializedName("email")
    private String mEmail;

    // Defaults to true. Gson builds the object with the no-argument constructor, so the
    // initializer survives when the key is missing or null, and review requests stay on unless the
    // server sends false.
    @SerializedName("requestReview")
    private boolean mRequestReview = true;

    @Nullable
    @SerializedName("disclaimer")
    private String mDisclaimer;

    @Nullable
    @SerializedName("clientImageUrl")
    private String mClientImageUrl;

    @Nullable
    @SerializedName("disclaimerAlt")
    private String mDisclaimerAlt;

    @Nullable
    @SerializedName("demoTrackURL")
    private String mDemoTrackUrl;

    // Boxed Booleans for the photo and camera options give three states: true, false, or null when
    // the server is silent, which leaves the decision to the caller.
    @Nullable
    @SerializedName("CUEtakephotosenabled")
    private Boolean mTakePhotosEnabled;

    @Nullable
    @SerializedName("CUEaskedpermissionForAutomaticPhotosPressedAllow")
    private Boolean mAskedPermissionForAutomaticPhotosPressedAllow;

    @Nullable
    @SerializedName("CUEusefrontcamera")
    private Boolean mUseFrontCamera;

    @Nullable
    @SerializedName("linkURL")
    private String mLinkUrl;

    @Nullable
    @SerializedName("linkURLAlt")
    private String mLinkUrlAlt;

    @Nullable
    @SerializedName("versions")
    private String[] mVersions;

    @Nullable
    @SerializedName("demoTriggerTrivia")
    private String mDemoTriggerTrivia;

    @Nullable
    @SerializedName("demoTriggerSelfieCam")
    private String mDemoTriggerSelfieCam;

    @Nullable
    @SerializedName("demoTriggerLightShow")
    private String mDemoTriggerLightShow;

    @Nullable
    @SerializedName("demoTriggerLightShowUrl")
    private String mDemoTriggerLightShowUrl;

    @Nullable
    @SerializedName("demoTriggerSelfieCamUrl")
    private String mDemoTriggerSelfieCamUrl;

    @Nullable
    @SerializedName("demoTriggerTriviaUrl")
    private String mDemoTriggerTriviaUrl;

    // A primitive flag, so a missing key leaves it false.
    @SerializedName("demoTriggerSingle")
    private boolean mDemoTriggerSingle = false;

    @Nullable
    @SerializedName("whenText")
    private String mWhenText;

    @Nullable
    @SerializedName("whenTextTitle")
    private String mWhenTextTitle;

    @Nullable
    @SerializedName("whenTextBold")
    private String mWhenTextBold;

    @Nullable
    @SerializedName("automaticPhotographyText")
    private String mAutomaticPhotographyText;

    @Nullable
    @SerializedName("automaticPhotographyTextTitle")
    private String mAutomaticPhotographyTextTitle;

    @Nullable
    @SerializedName("automaticPhotographySelfieText")
    private String mAutomaticPhotographySelfieText;

    @Nullable
    @SerializedName("automaticPhotographySelfieTextTitle")
    private String mAutomaticPhotographySelfieTextTitle;

    @Nullable
    @SerializedName("photoPermissionTitle")
    private String mPhotoPermissionTitle;

    @Nullable
    @SerializedName("photoPermissionBody")
    private String mPhotoPermissionBody;

    @Nullable
    @SerializedName("WhatIsText")
    private String mWhatIsText;

    @Nullable
    @SerializedName("WhatIsTextTitle")
    private String mWhatIsTextTitle;

    // Kept as the raw string; getClientThemeColor converts it with Color.parseColor on every call.
    @Nullable
    @SerializedName("clientThemeColor")
    private String mClientThemeColor;

    @Nullable
    @SerializedName("footercenterbody")
    private String mFooterCenterBody;

    @Nullable
    @SerializedName("footercentertitle")
    private String mFooterCenterTitle;

    @Nullable
    @SerializedName("footerleftbody")
    private String mFooterLeftBody;

    @Nullable
    @SerializedName("footerlefttitle")
    private String mFooterLeftTitle;

    @Nullable
    @SerializedName("footerrightbody")
    private String mFooterRightBody;

    @Nullable
    @SerializedName("footerrighttitle")
    private String mFooterRightTitle;

    @Nullable
    @SerializedName("fomo")
    private String mFomo;

    @Nullable
    @SerializedName("fomobutton")
    private String mFomoButton;

    @Nullable
    @SerializedName("fomoAlt")
    private String mFomoAlt;

    // Five separate menu keys that getMenuTexts gathers into a single array, in order from one to
    // five.
    @Nullable
    @SerializedName("menuTextOne")
    private String mMenuTextOne;

    @Nullable
    @SerializedName("menuTextTwo")
    private String mMenuTextTwo;

    @Nullable
    @SerializedName("menuTextThree")
    private String mMenuTextThree;

    @Nullable
    @SerializedName("menuTextFour")
    private String mMenuTextFour;

    @Nullable
    @SerializedName("menuTextFive")
    private String mMenuTextFive;

    // The JSON key is spelled substitle, while the field and getter use Subtitle; the key must
    // keep this spelling for Gson to fill the field.
    @Nullable
    @SerializedName("substitle")
    private String mSubtitle;

    @Nullable
    @SerializedName("title")
    private String mTitle;

    @Nullable
    @SerializedName("demoText")
    private String mDemoText;

    @Nullable
    @SerializedName("directions")
    private String mDirections;

    @Nullable
    @SerializedName("sections")
    private String mSections;

    @Nullable
    @SerializedName("body")
    private String mBody;

    @Nullable
    @SerializedName("unavailableText")
    private String mUnavailableText;

    @Nullable
    @SerializedName("unavailableTitle")
    private String mUnavailableTitle;

    @Nullable
    @SerializedName("unavailableDirectionsText")
    private String mUnavailableDirectionsText;

    @Nullable
    @SerializedName("unavailableUpdateText")
    private String mUnavailableUpdateText;

    @Nullable
    @SerializedName("unavailableUpdateTitle")
    private String mUnavailableUpdateTitle;

    @Nullable
    @SerializedName("unavailableUpdateButtonText")
    private String mUnavailableUpdateButtonText;

    @Nullable
    @SerializedName("unavailableButtonText")
    private String mUnavailableButtonText;

    // diffMin and winningPercentage are kept as strings and returned as received; no numeric
    // parsing happens here.
    @Nullable
    @SerializedName("diffMin")
    private String mDiffMin;

    @Nullable
    @SerializedName("winningPercentage")
    private String mWinningPercentage;

    // A primitive, so a missing key reads as false; it is a separate key from showMicView, which
    // is a nullable Boolean.
    @SerializedName("shouldShowMicView")
    private boolean mShouldShowMicView;

    @Nullable
    @SerializedName("SC_instructionalViewTitle")
    private String mSelfiecamInstructionalViewTitle;

    @Nullable
    @SerializedName("SC_instructionalViewBodyRight1")
    private String mSelfiecamInstructionalViewBodyRight1;

    @Nullable
    @SerializedName("SC_instructionalViewBodyRight2")
    private String mSelfiecamInstructionalViewBodyRight2;

    @Nullable
    @SerializedName("SC_instructionalViewBodyRight3")
    private String mSelfiecamInstructionalViewBodyRight3;

    // These fields take their text from keys ending in Android, so a value sent under the same
    // name without that suffix does not reach them.
    @Nullable
    @SerializedName("instructionalViewTitleAndroid")
    private String mInstructionalViewTitle;

    @Nullable
    @SerializedName("instructionalViewBodyLeft1Android")
    private String mInstructionalViewBodyLeft1;

    @Nullable
    @SerializedName("instructionalViewBodyLeft2Android")
    private String mInstructionalViewBodyLeft2;

    @Nullable
    @SerializedName("instructionalViewBodyLeft3Android")
    private String mInstructionalViewBodyLeft3;

    @Nullable
    @SerializedName("instructionalViewBodyRight1Android")
    private String mInstructionalViewBodyRight1;

    @Nullable
    @SerializedName("instructionalViewBodyRight2Android")
    private String mInstructionalViewBodyRight2;

    @Nullable
    @SerializedName("instructionalViewBodyRight3Android")
    private String mInstructionalViewBodyRight3;

    @Nullable
    @SerializedName("micViewTitleAndroid")
    private String mMicViewTitle;

    @Nullable
    @SerializedName("micViewSecondaryTitleAndroid")
    private String mMicViewSecondaryTitle;

    @Nullable
    @SerializedName("micViewBodyAndroid")
    private String mMicViewBody;

    @Nullable
    @SerializedName("micViewFooterAndroid")
    private String mMicViewFooter;

    @Nullable
    @SerializedName("showMicView")
    private Boolean mShowMicView;

    @Nullable
    @SerializedName("showInstructional")
    private Boolean mShowInstructional;

    @Nullable
    @SerializedName("showMicViewDismissButton")
    private Boolean mShowMicViewDismissButton;

    @SerializedName("useSpinner")
    private boolean mUseSpinner;

    @Nullable
    @SerializedName("listenerLabelText")
    private String mListenerLabelText;

    @Nullable
    @SerializedName("showListenerLabel")
    private Boolean mShowListenerLabel;

    @Nullable
    @SerializedName("listenerLabelTextAndroid")
    private String mListenerLabelTextAndroid;

    // Initialized to false, but because the field is boxed, an explicit JSON null replaces that
    // value with null; this is why isBleRelayEnabled checks for null before unboxing.
    @Nullable
    @SerializedName("androidBleRelay")
    private Boolean mBleRelayEnabled = DEFAULT_BLE_RELAY_ENABLED;

    // These three fields have no @SerializedName, so under Gson's default naming they are matched
    // by their Java field names.
    @Nullable
    private SelfieCamInstructionalView mSelfieCamInstructionalView;

    @Nullable
    private CueInstructions mTriviaInstructions;

    @Nullable
    private CueMenu mMenu;

    // Demo feature switches: light show, selfie cam and trivia default to on, messaging and DJ
    // mode to off, and each keeps its default when its key is absent.
    @SerializedName("demoLightShow")
    private boolean demoLightShow = true;

    @SerializedName("demoSelfieCam")
    private boolean demoSelfieCam = true;

    @SerializedName("demoTrivia")
    private boolean demoTrivia = true;

    @SerializedName("demoMessaging")
    private boolean demoMessaging = false;

    @SerializedName("demoDJMode")
    private boolean demoDJMode = false;

    // The getters below return the stored field unchanged unless noted otherwise; a null result
    // means the key was missing or null in the JSON.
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
        // Parses strings that Color.parseColor accepts, such as #RRGGBB or #AARRGGBB, into an ARGB
        // int; for example "#FF0000" gives 0xFFFF0000. A string it cannot parse makes it throw
        // IllegalArgumentException, and the parse runs again on every call.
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

    // Returns null when engineConfigAndroid was absent from the JSON.
    @Nullable
    public CUEEngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    /**
     * @return The server data FAQ
     */
    @Nullable
    public CUEFaq[] getFaqs() {
        // Returns the deserialized array itself, so a change one caller makes to it is seen by
        // every other caller.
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

    // Builds a new five-element array on every call, so callers may change it freely. Any entry is
    // null when its menu key was absent, so callers must check each element.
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

    public long getRankQueryDelayTime() {
        // Converts seconds to milliseconds: a server value of 2.5 gives 1000 * 2.5 = 2500 ms. The
        // float product is cast to long, so fractions of a millisecond are dropped; for example,
        // 0.0015 gives 1 ms.
        return mRankQueryDelayTime != null ? (long) (1000 * mRankQueryDelayTime) : DEFAULT_RANK_QUERY_DELAY;
    }

    public long getRankQueryRetryInterval() {
        // Uses the same seconds-to-milliseconds conversion; a missing value gives 5000 ms, while
        // an explicit 0 yields 0 ms rather than the default.
        return mRankQueryRetryInterval != null ? (long) (1000 * mRankQueryRetryInterval) : DEFAULT_RANK_QUERY_RETRY_INTERVAL;
    }

    public long getRankerQueryTimeout() {
        // Reads the key rankerQueryTimeout; for example, 30 seconds becomes 30000 ms, and a
        // missing key falls back to 47000 ms.
        return mRankerQueryTimeout != null ? (long) (1000 * mRankerQueryTimeout) : DEFAULT_RANK_QUERY_TIMEOUT;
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

    public long getTriviaMaxDelayTime() {
        // Scales seconds from triviaMaxDelayTime to milliseconds; for example, 1.2 gives 1200 ms,
        // and an absent key gives 3000 ms.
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

    // Hands out the deserialized array without copying it.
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

    public boolean isBleRelayEnabled() {
        // Unboxes only after the null check, so a null field yields the default false instead of a
        // NullPointerException.
        return mBleRelayEnabled != null ? mBleRelayEnabled : DEFAULT_BLE_RELAY_ENABLED;
    }

    public boolean isDemoTriggerSingle() {
        return mDemoTriggerSingle;
    }

    public boolean isRequestReviewEnabled() {
        // True unless the server sent requestReview as false, because of the field's initializer.
        return mRequestReview;
    }
}
