/*
 * Runs a timed trivia game over a camera screen, kept in step with a detected tone's trigger time,
 * then collects a contact form and shows the ranking. Game data arrives through an observer and is
 * looked up by the tone's trigger. startGame resets the state and calls nextQuestion, which shows
 * a title gap and schedules showQuestion against the trigger clock. showQuestion starts a
 * CountDownTimer whose ticks update score, progress, vibration and strobe, and whose finish scores
 * the answer and posts the next question. After the last question finishGame asks the
 * activity-scoped score view model for a ranking, and observers on its results drive the form
 * button. All callbacks run on the main looper, so the shared question index and score fields need
 * no locking.
 */
package com.selrodor.live.fragments;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrodor.live.IdResources;
import com.selrodor.live.LayoutIds;
import com.selrodor.live.StringArrayIds;
import com.selrodor.live.StringIds;
import com.selrodor.live.TriviaGameListener;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.trivia.Question;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.repository.ScoreRepository;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.media.CUEDataRepository;
import com.selrodor.live.utils.media.CUEStorageInitializer;
import com.selrodor.live.utils.media.LightShowUtils;
import com.selrodor.live.utils.media.PictureUtils;
import com.selrodor.live.utils.media.TriviaUtils;
import com.selrodor.live.utils.media.VolumeUtils;
import com.selrodor.live.view.AnswersView;
import com.selrodor.live.view.CountdownProgressBar;
import com.selrodor.live.view.ScoreView;
import com.selrodor.live.viewmodel.CUEScoreViewModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Map;
import java.util.Random;

/**
 * Needs a "cue:tone" argument, which either newInstance factory guarantees, since isToneRequired
 * returns true.
 */
@Keep
public class CUETriviaGameFragment extends CUECameraFragment {

    /**
     * Fraction of a question's duration passed to the bar as its expiring timeout; a 10000 ms
     * question gives 7500.
     */
    public static final double COUNT_DOWN_EXPIRING_SECTION = .75;
    private static final String TAG = "CUETriviaGameFragment";
    /**
     * Tick period in ms for both the question timer and the results loading timer; the question
     * score is recomputed on every tick.
     */
    private static final int COUNT_DOWN_INTERVAL = 5;
    /**
     * Pause after an answer is revealed before the next question; scheduleSponsorView also counts
     * one per elapsed question.
     */
    private static final int REVEAL_ANSWER_DELAY = 2000;

    /**
     * Dots cycle through 0 to 3 every DOTS_NUMBER * LOADING_RESULT_INTERVAL ms while results load.
     */
    private static final int DOTS_NUMBER = 4;
    private static final int LOADING_RESULT_INTERVAL = 500;

    /**
     * Sentinel for "no answer locked"; calculateQuestionScore keeps lowering the score only while
     * it holds.
     */
    private static final int NOT_SELECTED_ANSWER = -1;
    /**
     * Question index before the game starts; also the marker for "no title" in showGapLayout.
     */
    private static final int INVALID_QUESTION_NUMBER = -1;

    /**
     * Remaining ms at or below which the strobe starts; also the strobe's length.
     */
    private static final int ENDING_ANSWER_TIMEOUT = 3000;
    private static final int ENDING_STROBE_PERIOD = 50;

    /**
     * Remaining-time thresholds in descending order; each one vibrates once per question, consumed
     * in order through mNextVibration.
     */
    private static final int[] VIBRATION_TIMEOUTS = {3000, 2000, 1000};

    /**
     * Volume to restore when the fragment pauses
     */
    private int mPreviousVolume = -1;

    /**
     * Tone timestamp, compared with System.currentTimeMillis() in scheduleSponsorView.
     */
    private long mTriggerTime;

    /**
     * Delay between the trigger and the first question
     */
    private long mStartDelay;


    /**
     * Static progress shown while the results are loading
     */
    private static final int DUMB_COUNT_DOWN_PROGRESS = 10;

    /**
     * Extra delay before the first question's timer starts
     */
    private static final int FIRST_QUESTION_START_DELAY = 1000;

    /**
     * Reset to the sentinel by nextQuestion and set by the answers view listener; once set, the
     * question score is frozen.
     */
    private int mSelectedAnswer = NOT_SELECTED_ANSWER;

    /**
     * Index into the game's question list; it reaches the list size when the game is over.
     */
    private int mCurrentQuestion = INVALID_QUESTION_NUMBER;

    /**
     * Sum of the frozen scores of correctly answered questions only.
     */
    private int mTotalScore;

    /**
     * Points for the current question; set to the maximum in nextQuestion and lowered linearly on
     * each tick until an answer is locked.
     */
    private int mQuestionScore;

    /**
     * Maximum reachable points for a question
     */
    private int mQuestionMaxScore = 1000;

    /**
     * Optional; set in onAttach and cleared in onDetach, so every use checks for null.
     */
    private TriviaGameListener mListener;

    /**
     * Null until a games map is observed; onDataObserved starts a game only while this is null, so
     * the game starts once per attachment.
     */
    private TriviaGame mTriviaGame;

    /**
     * Read by finishGame and startLoadingTimer, so it has to arrive through onCUEDataUpdate before
     * the last question ends.
     */
    @Nullable
    private CUEData mCueData;

    private View mQuestionLayout;
    private CountdownProgressBar mCountDownBar;
    private ScoreView mScoreView;
    private TextView mQuestionNumberText;
    private TextView mQuestionNumberDots;
    private TextView mQuestionText;
    private AnswersView mAnswersView;
    private View mNavBarView;

    private View mQuestionGapLayout;

    private SimpleDraweeView mGapSponsorImage;
    private ScoreView mGapScoreView;
    private TextView mGapQuestionNumber;
    private TextView mGapQuestionTitle;

    /**
     * Per-question gap titles; indices past the end fall back to a generic title.
     */
    private String[] mQuestionTitles;

    private View mFormView;
    private EditText mFormFullname;
    private EditText mFormEmail;
    private EditText mFormPhone;
    private TextView mSubmitForm;
    private TextInputLayout mFormFullnameLayout;
    private TextInputLayout mFormEmailLayout;
    private TextInputLayout mFormPhoneLayout;

    /**
     * Null until a score result arrives, then whether the player qualified.
     */
    @Nullable
    private Boolean mWinner;

    /**
     * Posts the delayed question display and the next-question task; onDetach removes everything
     * posted to it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only one question timer exists at a time, because startCountDown cancels the previous one
     * first.
     */
    private CountDownTimer mCountDownTimer;

    private CountDownTimer mLoadingTimer;

    private ImageView mCloseButton;

    /**
     * Reads mCurrentQuestion when it runs, not when it is posted.
     */
    private final Runnable mNextQuestionTask = new Runnable() {
        @Override
        public void run() {
            nextQuestion(mCurrentQuestion + 1);
        }
    };

    /**
     * Index of the next entry in VIBRATION_TIMEOUTS; mEnding makes sure onTimeExpiring fires once
     * per question.
     */
    private int mNextVibration = 0;
    private boolean mEnding = false;

    private CUEScoreViewModel mScoreViewModel;

    /**
     * Set from the submit result; once true, the form button leads to gotoPrize instead of
     * resubmitting.
     */
    private boolean mSubmitted;

    /**
     * Scales the max score by the fraction of time left, then truncates; max 1000 with 2500 of
     * 10000 ms left gives 250. It does nothing once an answer is locked, which freezes the score
     * at its value when the answer was chosen.
     */
    private void calculateQuestionScore(long remaining, long total) {
        if(NOT_SELECTED_ANSWER == mSelectedAnswer) {
            mQuestionScore = (int) ((float) mQuestionMaxScore * remaining / total);
        }
    }

    /**
     * Stores the tone under the same "cue:tone" key the Bundle factory checks; a null tone throws
     * instead of creating a fragment.
     */
    @NonNull
    public static CUETriviaGameFragment newInstance(@NonNull CUETone tone) {
        if(tone == null){
            throw new IllegalArgumentException("tone shouldn't be null");
        }

        CUETriviaGameFragment fragment = new CUETriviaGameFragment();

        Bundle args = new Bundle(1);
        args.putParcelable("cue:tone", tone);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Cancels the question timer and holds the bar at a fixed full dummy progress. It shows a
     * random loading message and the total score, then requests the ranking, which arrives later
     * in mWinnerObserver. Finally it swaps the answers for the form and starts the loading
     * countdown.
     */
    private void finishGame() {
        if(!isAdded()){
            return;
        }

        getCameraController().stopEffects();
        getCameraController().torchOff();

        mCountDownBar.disableTimeExpiring();

        refreshFormButtonText();

        // Seeded with the current time, then used to pick one message index in range of the array.
        Random random = new Random(System.currentTimeMillis());
        String[] loadingMessages = getResources().getStringArray(StringArrayIds.trivia_loading_messages);
        String loadingMessage = loadingMessages[random.nextInt(loadingMessages.length)];

        mQuestionNumberText.setText(loadingMessage);

        mQuestionNumberText.setVisibility(View.VISIBLE);
        mQuestionNumberDots.setVisibility(View.VISIBLE);
        mCountDownBar.setMax(DUMB_COUNT_DOWN_PROGRESS);
        mCountDownBar.setProgress(DUMB_COUNT_DOWN_PROGRESS);
        resetCountDown();

        mScoreView.setScore(mTotalScore);
        mQuestionText.setText(mTriviaGame.getResultViewTitleCalculating());

        // A demo tone marks the trigger as manual in the score request.
        boolean isManualTrigger = getTone().getId() == CUETone.DEMO_ID;
        mScoreViewModel.requestTriviaScore(mCueData, mTriviaGame.getService(), isManualTrigger, mTotalScore, mTriviaGame.getNumberOfWinners());

        mAnswersView.setVisibility(View.GONE);
        mFormView.setVisibility(View.VISIBLE);

        startLoadingTimer();
    }

    /**
     * Pops up to and including the oldest back stack entry, and executes the pop immediately
     * rather than when the manager next runs.
     */
    private void goBack() {
        FragmentManager fragmentManager = requireFragmentManager();
        fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.executePendingTransactions();
    }

    /**
     * Does nothing until the ranking outcome is known. It picks the coupon for that outcome;
     * without one it just leaves, without notifying the listener. With one it opens the coupon in
     * a viewer, reports the outcome, then leaves.
     */
    private void gotoPrize() {
        if(mWinner == null){
            return;
        }

        if (!isAdded()) {
            return;
        }

        @Nullable String couponURL = mWinner ? mTriviaGame.getWinnerCouponURL() : mTriviaGame.getLoserCouponURL();

        if(couponURL == null){
            goBack();
            return;
        }

        PictureUtils.openWithViewer(requireContext(), couponURL);

        TriviaGameListener listener = mListener;
        if(listener != null){
            listener.onTriviaGameEnded(mWinner);
        }

        goBack();
    }

    /**
     * Each color from the game is applied only when it isn't INVALID_COLOR, so the layout's
     * defaults stay otherwise.
     */
    private void initColors() {
        // Init x colors
        int xColor = mTriviaGame.getXButtonColor();
        if(xColor != TriviaGame.INVALID_COLOR){
            Drawable xDrawable = mCloseButton.getDrawable();
            DrawableCompat.setTint(xDrawable, xColor);
        }

        // Init background navbar
        int navBarColor = mTriviaGame.getNavBarColor();
        if(navBarColor != TriviaGame.INVALID_COLOR){
            Drawable navBackground = mNavBarView.getBackground();
            DrawableCompat.setTint(navBackground, navBarColor);
        }

        int selectedAnswerColor = mTriviaGame.getSelectedAnswerColor();
        if(selectedAnswerColor != TriviaGame.INVALID_COLOR){
            mAnswersView.setSelectedColor(selectedAnswerColor);
        }
    }


    /**
     * Called before every question and before the loading timer, so every countdown uses the
     * game's timer colors where they are set.
     */
    private void initCountDownColors() {
        int normal = mTriviaGame.getTimerViewColorNormal();

        if(normal != TriviaGame.INVALID_COLOR){
            mCountDownBar.setBackgroundColor(normal);
        }

        int fg = mTriviaGame.getTimerViewColorForeground();

        if(fg != TriviaGame.INVALID_COLOR){
            mCountDownBar.setProgressColor(fg);
        }

        int expiring = mTriviaGame.getTimerViewColorExpiring();

        if(expiring != TriviaGame.INVALID_COLOR){
            mCountDownBar.setTimeExpiringColor(expiring);
        }
    }

    /**
     * Turns the torch on and starts playback through CUEStorageInitializer before the countdown
     * begins.
     */
    private void launchQuestionTimer(final int total) {
        getCameraController().torchOn();

        CUEStorageInitializer.play(2, true);

        startCountDown(total);
    }

    /**
     * Leaves the torch on after a correct answer and plays different audio than an incorrect one.
     */
    private void onCorrectAnswer(){
        getCameraController().torchOn();
        CUEStorageInitializer.play(3, false);
    }

    private void onIncorrectAnswer(){
        getCameraController().torchOff();
        CUEStorageInitializer.play(4, false);
    }

    /**
     * Called from the question timer's onFinish. An unanswered question is compared as
     * NOT_SELECTED_ANSWER. Only a match adds the frozen question score to the total. The reveal
     * stays on screen for REVEAL_ANSWER_DELAY before the next question.
     */
    private void onQuestionTimeout(){
        if(!isAdded()){
            return;
        }

        getCameraController().stopStrobe();

        // Force the count down to end
        mCountDownBar.setProgress(mCountDownBar.getMax());

        int correctAnswer = mTriviaGame.getQuestions().get(mCurrentQuestion).getCorrectAnswer();

        if(correctAnswer == mSelectedAnswer){
            mTotalScore += mQuestionScore;
            onCorrectAnswer();
        }else{
            onIncorrectAnswer();
            // Shows zero for this question only; the total is unchanged.
            mScoreView.setScore(0);
        }

        mAnswersView.showResult(mSelectedAnswer, correctAnswer);
        mMainHandler.postDelayed(mNextQuestionTask, REVEAL_ANSWER_DELAY);
    }

    /**
     * Per-question state is reset before the range check, so the score view starts at the max
     * until the first tick. An index equal to the question count ends the game instead of showing
     * a gap.
     */
    private void nextQuestion(int next) {
        if(!isAdded()){
            return;
        }

        initCountDownColors();

        mNextVibration = 0;
        mEnding = false;

        mSelectedAnswer = NOT_SELECTED_ANSWER;
        mCurrentQuestion = next;
        mQuestionScore = mQuestionMaxScore;

        if(mCurrentQuestion >= mTriviaGame.getQuestions().size()){
            finishGame();
        }else{
            showGapLayout();
            scheduleSponsorView(mCurrentQuestion);
        }
    }

    /**
     * The flag stops later ticks from restarting the strobe.
     */
    private void onTimeExpiring(){
        // Start strobe effect
        getCameraController().startStrobe(0, ENDING_ANSWER_TIMEOUT, ENDING_STROBE_PERIOD);

        mEnding = true;
    }

    /**
     * The score view model is scoped to the activity, so its state is shared with the activity's
     * other fragments. All three observers use this fragment as lifecycle owner.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LiveDataUtils.reObserve(getCueDataViewModel().getTriviaGames(), this, mDataObserver);

        mScoreViewModel = ViewModelProviders.of(requireActivity()).get(CUEScoreViewModel.class);
        LiveDataUtils.reObserve(mScoreViewModel.getScoreResult(), this, mWinnerObserver);
        LiveDataUtils.reObserve(mScoreViewModel.getSubmitResult(), this, mFormDataObserver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // May be null when nothing implements TriviaGameListener.
        mListener = SupportFragmentUtils.getOptionalListener(this, TriviaGameListener.class);
    }

    @Override
    public boolean onBackPressed() {
        // Leaves the game and reports the back press as handled.
        goBack();
        return true;
    }

    @Override
    protected int getCameraType() {
        return -1;
    }

    @Override
    protected boolean isToneRequired() {
        return true;
    }

    @Override
    protected void onCUEDataUpdate(CUEData data) {
        super.onCUEDataUpdate(data);
        mCueData = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.cue_fragment_trivia_game, container, false);
    }

    /**
     * Handler callbacks are removed first, so no pending showQuestion or next-question task runs
     * after detach. Scoring, playback and both timers then stop. Clearing mTriviaGame lets a later
     * attachment start a fresh game.
     */
    @Override
    public void onDetach() {
        mListener = null;
        mTriviaGame = null;
        mMainHandler.removeCallbacksAndMessages(null);
        mScoreViewModel.stopScoring();

        CUEStorageInitializer.stopAll();

        resetCountDown();
        resetLoadingTimes();

        super.onDetach();
    }

    @Override
    public void onPause() {
        // Restores the volume saved by onResume and keeps the returned value for the next pair of
        // calls.
        mPreviousVolume = VolumeUtils.restoreVolume(requireContext(), mPreviousVolume);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Normalizes playback volume while visible and remembers the old level for onPause.
        mPreviousVolume = VolumeUtils.normalizeVolume(requireContext());
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // mScoreViewModel is set in onActivityCreated, which runs before onStart; the matching
        // stopScoring is in onDetach.
        mScoreViewModel.startScoring();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mQuestionLayout = view.findViewById(IdResources.cue_trivia_question_layout);
        mCountDownBar = view.findViewById(IdResources.cue_trivia_count_down);
        mScoreView = view.findViewById(IdResources.cue_trivia_score_view);
        mQuestionNumberText = view.findViewById(IdResources.cue_trivia_question_number);
        mQuestionNumberDots = view.findViewById(IdResources.cue_trivia_question_number_dots);
        mQuestionText = view.findViewById(IdResources.cue_trivia_question);
        mAnswersView = view.findViewById(IdResources.cue_trivia_answers_layout);
        mNavBarView = view.findViewById(IdResources.cue_trivia_header_view);

        mQuestionGapLayout = view.findViewById(IdResources.cue_trivia_question_gap_layout);
        mGapSponsorImage = view.findViewById(IdResources.cue_trivia_gap_logo);
        mGapScoreView = view.findViewById(IdResources.cue_trivia_gap_score_view);
        mGapQuestionNumber = view.findViewById(IdResources.cue_trivia_gap_question_number);
        mGapQuestionTitle = view.findViewById(IdResources.cue_trivia_gap_question_title);

        mFormView = view.findViewById(IdResources.cue_trivia_form_layout);

        mFormFullname = view.findViewById(IdResources.cue_trivia_form_fullname);
        mFormEmail = view.findViewById(IdResources.cue_trivia_form_email);
        mFormPhone = view.findViewById(IdResources.cue_trivia_form_phone);
        mSubmitForm = view.findViewById(IdResources.cue_trivia_form_submit);
        mFormFullnameLayout = view.findViewById(IdResources.cue_trivia_form_fullname_layout);
        mFormEmailLayout = view.findViewById(IdResources.cue_trivia_form_email_layout);
        mFormPhoneLayout = view.findViewById(IdResources.cue_trivia_form_phone_layout);

        // Before a successful submit the button validates and submits; after one, it claims the
        // prize.
        mSubmitForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSubmitted){
                    gotoPrize();
                }else{
                    submitForm();
                }
            }
        });

        mQuestionTitles = getResources().getStringArray(StringArrayIds.trivia_question_titles);

        mCloseButton = view.findViewById(IdResources.cue_trivia_close);
        // Reports a cancel, unlike gotoPrize, which reports the outcome.
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onTriviaGameCanceled();
                }
                goBack();
            }
        });

        // Locking the answer also freezes mQuestionScore, because calculateQuestionScore stops
        // updating once an answer is set.
        mAnswersView.setOnAnswerViewListener(new AnswersView.OnAnswerViewListener() {
            @Override
            public void onAnswerSelected(int selectedAnswer) {
                mSelectedAnswer = selectedAnswer;
                mScoreView.setScore(mQuestionScore);
                mAnswersView.lockAnswer(selectedAnswer);
            }
        });
    }

    /**
     * The button is disabled only while the form is submitted and no ranking has arrived yet.
     */
    private void refreshFormButtonText() {
        int resId = getResultMessage(mSubmitted, mWinner);
        boolean noRanking = mWinner == null;
        if(mSubmitted && noRanking){
            mSubmitForm.setEnabled(false);
        }else{
            mSubmitForm.setEnabled(true);
        }
        mSubmitForm.setText(resId);
    }

    /**
     * Before a submit, the label is "submit and claim" only when a coupon exists for the outcome.
     * A winner needs only the winner URL, while no ranking or a loss needs both URLs. After a
     * submit, no ranking gives "submitted", and otherwise the same URL rules choose between
     * "claim" and "continue". For example, a submitted winner with a winner URL gets "claim".
     */
    private int getResultMessage(boolean submitted, @Nullable Boolean winner) {
        @Nullable String winnerUrl = mTriviaGame.getWinnerCouponURL();
        @Nullable String loserUrl = mTriviaGame.getLoserCouponURL();
        boolean noRanking = winner == null;
        boolean isWinner = winner != null && winner;

        if(noRanking && !submitted){
            if(winnerUrl == null || loserUrl == null){
                return StringIds.trivia_form_result_submit;
            }else{
                return StringIds.trivia_form_result_submit_and_claim;
            }
        }else if(noRanking){
            return StringIds.trivia_form_result_submitted;
        }else if(isWinner && !submitted){
            if(winnerUrl == null){
                return StringIds.trivia_form_result_submit;
            }else{
                return StringIds.trivia_form_result_submit_and_claim;
            }
        }else if(isWinner){
            if(winnerUrl == null){
                return StringIds.trivia_form_result_continue;
            }else{
                return StringIds.trivia_form_result_claim;
            }
        }else{
            if(!submitted){
                if(winnerUrl == null || loserUrl == null){
                    return StringIds.trivia_form_result_submit;
                }else{
                    return StringIds.trivia_form_result_submit_and_claim;
                }
            }else{
                if(winnerUrl == null || loserUrl == null){
                    return StringIds.trivia_form_result_continue;
                }else{
                    return StringIds.trivia_form_result_claim;
                }
            }
        }
    }

    /**
     * Loads the sponsor image once per game; without a URL the view keeps its current content.
     */
    private void prepareGap(){
        String imageURL = mTriviaGame.getSponsorImageURL();

        if(imageURL != null){
            mGapSponsorImage.setImageURI(imageURL);
        }
    }

    private void resetCountDown(){
        if(mCountDownTimer != null){
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void resetLoadingTimes(){
        if(mLoadingTimer != null){
            mLoadingTimer.cancel();
            mLoadingTimer = null;
        }
    }

    /**
     * Leaves the gap layout up until the computed moment, then shows the question.
     */
    private void scheduleSponsorView(final int questionNumber) {
        long sponsorDuration = mTriviaGame.getQuestionTitleDisplayDuration() * (questionNumber + 1);
        long questionsDuration = mTriviaGame.getQuestionDisplayDuration() * (questionNumber);
        long questionsReveal = REVEAL_ANSWER_DELAY * (questionNumber);
        long firstQuestionDelay = questionNumber > 0 ? FIRST_QUESTION_START_DELAY : 0;
        // Target start of this question, counted from the trigger: the start delay, then n+1 title
        // gaps (each question gets its title before it), then n full questions, n answer reveals
        // and, from question 1 on, the one-second extra wait the first question got. The
        // difference with the elapsed time is usually negative. For example, trigger 2000 ms ago,
        // start delay 5000 and a 3000 ms title for question 0 give 2000-5000-3000 = -6000, so the
        // question shows in 6000 ms; a device already past the start shows it at once. This keeps
        // every device in step with the trigger instead of with its own timers.
        long delay = System.currentTimeMillis() - mTriggerTime - mStartDelay - sponsorDuration - questionsDuration - questionsReveal - firstQuestionDelay;

        Log.d(TAG, "Sponsor view delay: " + delay);

        // The Runnable is anonymous, so only removeCallbacksAndMessages in onDetach can cancel it.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showQuestion();
            }
        }, Math.max(-delay, 0));
    }

    /**
     * Question numbers are shown one-based; a title is taken only when the index is inside the
     * title array.
     */
    private void showGapLayout() {
        if(!isAdded()){
            return;
        }

        mGapScoreView.setScore(mTotalScore);

        String questionNumber = getString(StringIds.trivia_question_number_template, mCurrentQuestion + 1);
        mGapQuestionNumber.setText(questionNumber);

        int nextQuestionIndex = mCurrentQuestion < mQuestionTitles.length ? mCurrentQuestion : INVALID_QUESTION_NUMBER;
        String questionTitle = nextQuestionIndex != INVALID_QUESTION_NUMBER ? mQuestionTitles[mCurrentQuestion] : getString(StringIds.trivia_question_title_more);

        mGapQuestionTitle.setText(questionTitle);

        mQuestionLayout.setVisibility(View.GONE);
        mQuestionGapLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The bar runs from zero to the question duration, and turns to the expiring color at 75% of
     * it. The first question waits an extra FIRST_QUESTION_START_DELAY before its timer starts;
     * scheduleSponsorView adds the same second for every later question.
     */
    private void showQuestion() {
        if(!isAdded()){
            return;
        }

        Question question = mTriviaGame.getQuestions().get(mCurrentQuestion);

        final int duration = (int) mTriviaGame.getQuestionDisplayDuration();

        mCountDownBar.setMax(duration);
        mCountDownBar.setTimeExpiringTimeout((int) (duration * COUNT_DOWN_EXPIRING_SECTION));
        mCountDownBar.setProgress(0);
        mCountDownBar.setSecondaryProgress(duration);

        String questionNumber = getString(StringIds.trivia_question_number_template, mCurrentQuestion + 1);

        mQuestionNumberText.setText(questionNumber);
        mQuestionText.setText(question.getQuestion());
        mAnswersView.setAnswers(question.getAnswers());

        mQuestionLayout.setVisibility(View.VISIBLE);
        mQuestionGapLayout.setVisibility(View.GONE);

        if(mCurrentQuestion == 0) {
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchQuestionTimer(duration);
                }
            }, FIRST_QUESTION_START_DELAY);
        } else {
            launchQuestionTimer(duration);
        }
    }

    /**
     * The previous timer is cancelled first, so ticks from two questions never interleave.
     */
    private void startCountDown(final long total) {
        resetCountDown();

        mCountDownTimer = new CountDownTimer(total, COUNT_DOWN_INTERVAL) {
            @Override
            public void onFinish() {
                onQuestionTimeout();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                updateQuestionProgress(millisUntilFinished, total);
            }
        }.start();
    }

    /**
     * Stores the trigger clock for scheduleSponsorView and resets score state before the first gap
     * is shown.
     */
    private void startGame(TriviaGame game, long trigger, long start) {
        mTriviaGame = game;

        mTriggerTime = trigger;
        mStartDelay = start;

        mQuestionMaxScore = TriviaUtils.getMaxQuestionScore(mTriviaGame);

        mCurrentQuestion = INVALID_QUESTION_NUMBER;
        mSelectedAnswer = NOT_SELECTED_ANSWER;
        mTotalScore = 0;

        initColors();
        prepareGap();

        nextQuestion(0);
    }

    /**
     * A null result only shows an error message. Otherwise mWinner is set even when the rank is
     * negative, so the button label still follows the outcome while the title shows an error.
     * Hiding the loading text and dots ends the loading display.
     */
    private final Observer<ScoreRepository.ScoreResult> mWinnerObserver = new Observer<ScoreRepository.ScoreResult>() {
        @Override
        public void onChanged(@Nullable ScoreRepository.ScoreResult result) {
            if(result == null){
                Log.w(TAG, "score result null");
                displayErrorMessage(getString(StringIds.cue_generic_error_message));
                return;
            }

            mWinner = result.isQualified();
            String resultTitle = mWinner ? mTriviaGame.getResultViewTitleWinner() : mTriviaGame.getResultViewTitleLoser();

            if(result.getRanking().getRank() < 0){
                mQuestionText.setText(getString(StringIds.trivia_form_result_title_error));
            }else{
                mQuestionText.setText(getString(StringIds.trivia_form_result_title_template, resultTitle, result.getRanking().getRank(), result.getRanking().getTotal()));
            }

            refreshFormButtonText();

            mQuestionNumberText.setVisibility(View.GONE);
            mQuestionNumberDots.setVisibility(View.GONE);
        }
    };

    /**
     * The bar spans the rank query delay and fills as time passes.
     */
    private void startLoadingTimer(){
        resetLoadingTimes();

        initCountDownColors();

        final int maxDelay = (int) mCueData.getRankQueryDelayTime();

        mCountDownBar.setMax(maxDelay);
        mCountDownBar.setSecondaryProgress(maxDelay);

        mLoadingTimer = new CountDownTimer(maxDelay, COUNT_DOWN_INTERVAL) {
            @Override
            public void onFinish() {
                CUEStorageInitializer.stopAll();

                mCountDownBar.setProgress(mCountDownBar.getMax());
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // The dot count grows as time falls, cycling 0 to 3 every 2000 ms; 1700 ms left
                // gives 1700/500 = 3, 3 % 4 = 3, so 4 - 3 - 1 = 0 dots, and 200 ms left gives 3
                // dots.
                int dotsNumber = (int) (millisUntilFinished / LOADING_RESULT_INTERVAL) % DOTS_NUMBER;
                // A char array of length n holds n '\0' chars, which replace turns into n dots.
                String dots = new String(new char[DOTS_NUMBER - dotsNumber - 1]).replace('\0', '.');

                mQuestionNumberDots.setText(dots);
                mCountDownBar.setProgress((int) (maxDelay - millisUntilFinished));
            }
        }.start();
    }

    /**
     * A null value is ignored. The button is re-enabled first because submitForm disabled it, and
     * refreshFormButtonText may disable it again while no ranking exists.
     */
    private final Observer<Boolean> mFormDataObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean submitted) {
            if(submitted == null){
                return;
            }
            mSubmitted = submitted;
            mSubmitForm.setEnabled(true);
            refreshFormButtonText();
        }
    };

    private final Observer<Map<String,TriviaGame>> mDataObserver = new Observer<Map<String, TriviaGame>>() {
        @Override
        public void onChanged(@Nullable Map<String, TriviaGame> triviaGames) {
            onDataObserved(triviaGames);
        }
    };

    /**
     * Starts only while visible and no game is running. The game is found by the tone's trigger.
     * Its start delay is the rules display duration minus the latency from
     * CUEDataRepository.getTriggerTime.
     */
    private void onDataObserved(@Nullable Map<String, TriviaGame> triviaGames){
        if (triviaGames == null) {
            return;
        }

        if (isVisible() && mTriviaGame == null) {
            CUETone tone = getTone();

            TriviaGame game = triviaGames.get(tone.getTrigger());

            long latency = CUEDataRepository.getTriggerTime(game, tone.getTrigger(), tone.getDetectionLatency());
            startGame(game, tone.getTimestamp(), game.getRulesDisplayDuration() - latency);
        }
    }

    /**
     * Every field is checked, so all errors show at once; a field that passes has its error
     * cleared. Only when all three pass is the form sent, and the button stays disabled until
     * mFormDataObserver reports back.
     */
    private void submitForm(){
        String fullname = mFormFullname.getText().toString();
        String email = mFormEmail.getText().toString();
        String phone = mFormPhone.getText().toString();

        boolean submit = true;

        if(TextUtils.isEmpty(fullname)){
            mFormFullnameLayout.setError(getText(StringIds.trivia_form_fullname_error));
            submit = false;
        }else{
            mFormFullnameLayout.setError(null);
            mFormFullnameLayout.setErrorEnabled(false);
        }

        if(TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            mFormEmailLayout.setError(getText(StringIds.trivia_form_email_error));
            submit = false;
        }else{
            mFormEmailLayout.setError(null);
            mFormEmailLayout.setErrorEnabled(false);
        }

        if(TextUtils.isEmpty(phone) || !Patterns.PHONE.matcher(phone).matches()){
            mFormPhoneLayout.setError(getText(StringIds.trivia_form_phone_error));
            submit = false;
        }else{
            mFormPhoneLayout.setError(null);
            mFormPhoneLayout.setErrorEnabled(false);
        }

        if(submit){
            mScoreViewModel.submitCode(mTriviaGame.getService(), fullname, email, phone);
            mSubmitForm.setEnabled(false);
        }
    }

    /**
     * Runs every tick: score, bar progress, at most one vibration, then the strobe check. With
     * 2995 ms left the 3000 ms threshold both vibrates and starts the strobe. When several
     * thresholds are passed between ticks, the rest fire on the following ticks.
     */
    private void updateQuestionProgress(long millisUntilFinished, final long total){
        if(!isAdded()){
            return;
        }

        calculateQuestionScore(millisUntilFinished, total);
        mCountDownBar.setProgress((int) (total - millisUntilFinished));

        if(mNextVibration < VIBRATION_TIMEOUTS.length &&
                VIBRATION_TIMEOUTS[mNextVibration] >= millisUntilFinished){
            LightShowUtils.vibrate(requireContext());
            mNextVibration++;
        }

        if(ENDING_ANSWER_TIMEOUT >= millisUntilFinished && !mEnding){
            onTimeExpiring();
        }

        // The score view is live only until an answer is locked, which freezes it at the selection
        // value.
        if(mSelectedAnswer == NOT_SELECTED_ANSWER){
            mScoreView.setScore(mQuestionScore);
        }
    }

    /**
     * Uses the given bundle as the arguments, only checking that the tone key is present.
     */
    @NonNull
    public static CUETriviaGameFragment newInstance(@NonNull Bundle args) {
        if(!args.containsKey("cue:tone")){
            throw new IllegalArgumentException("cue:tone required argument is not set");
        }

        CUETriviaGameFragment fragment = new CUETriviaGameFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
