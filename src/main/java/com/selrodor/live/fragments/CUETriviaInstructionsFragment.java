/*
 * Shows the trivia rules screen and counts down to the start of the game tied to the current tone.
 * When CUE data arrives, the first trivia game the tone triggers gives a delay, built from the
 * tone timestamp, trigger latency and rules display time, which drives a CountDownTimer and a
 * progress bar. Near the end of the countdown a sound plays and the camera strobes. On finish the
 * fragment swaps itself for CUETriviaGameFragment in the same container, passing the same
 * arguments. Volume is normalized on resume and restored on pause, and the timer and sounds stop
 * on detach.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrodor.live.IdResources;
import com.selrodor.live.LayoutIds;
import com.selrodor.live.StringIds;
import com.selrodor.live.analytics.AnalyticsEvent;
import com.selrodor.live.analytics.AnalyticsTracker;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.media.CUEDataRepository;
import com.selrodor.live.utils.media.CUEStorageInitializer;
import com.selrodor.live.utils.media.VolumeUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

@Keep
public class CUETriviaInstructionsFragment extends CUECameraFragment {
    private static final String TAG = "CUETriviaInstructionsFr";

    /**
     * Tick interval in milliseconds handed to CountDownTimer, so progress and text update very
     * often.
     */
    private static final int COUNT_DOWN_INTERVAL = 5;
    /**
     * Remaining milliseconds at or below which the ending sound starts.
     */
    private static final int ENDING_TRIVIA_TIMEOUT = 5000;
    /**
     * Remaining milliseconds at or below which the strobe starts; also passed as the strobe's
     * second argument, so it spans the last three seconds.
     */
    private static final int ENDING_STROBE_TIMEOUT = 3000;

    private TriviaGame mTriviaGame;

    private CountDownTimer mCountDownTimer;
    private ProgressBar mCountDownProgressBar;
    private TextView mCountDownProgressText;
    /**
     * One-shot flags so the sound and strobe fire once per fragment instance; resetCountDown does
     * not clear them.
     */
    private boolean mIsEnding = false;
    private boolean mIsStrobing = false;
    protected TextView mTitleLabel;
    protected TextView mBodyRightFirstLabel;
    protected TextView mBodyRightSecondLabel;
    protected TextView mBodyRightThirdLabel;
    /**
     * -1 until onResume stores the value returned by normalizeVolume; onPause swaps in the value
     * returned by restoreVolume.
     */
    private int mPreviousVolume = -1;

    public static CUETriviaInstructionsFragment newInstance(@NonNull CUETone tone) {
        final Bundle args = new Bundle(1);
        // The same bundle is later passed unchanged to CUETriviaGameFragment.
        args.putParcelable("cue:tone", tone);

        final CUETriviaInstructionsFragment fragment = new CUETriviaInstructionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cancelling before dropping the reference stops any pending onTick or onFinish of the old
     * timer.
     */
    private void resetCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void startCountDown(final long delay) {
        final Context context = requireContext();

        // One analytics event is sent per call, so every data update that matches a game logs
        // again.
        final AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder(getTone().isDemo() ? "trivia_demo" : "trivia");
        builder.addParam("trigger", getTone().getTrigger());
        AnalyticsTracker.trackEvent(context, builder.build());

        // A new data update replaces any running countdown rather than adding a second timer.
        resetCountDown();

        // Bar range is the whole delay in milliseconds; for a delay of 12000 the max is 12000 and
        // the secondary progress fills the bar.
        mCountDownProgressBar.setMax((int) delay);
        mCountDownProgressBar.setSecondaryProgress((int) delay);

        mCountDownTimer = new CountDownTimer(delay, COUNT_DOWN_INTERVAL) {
            public void onFinish() {
                // The last tick can stop short of the end, so the bar is forced full on finish.
                mCountDownProgressBar.setProgress(mCountDownProgressBar.getMax());

                final Bundle args = getArguments();
                final View view = getView();

                // Checking for possible exception
                if (view == null || args == null) return;
                final ViewGroup parent = (ViewGroup) view.getParent();
                if (parent == null) return;
                if (!isAdded()) return;

                // The parent's id is the container this fragment sits in, so the game fragment
                // takes exactly its place.
                final int containerId = parent.getId();
                final FragmentManager fragmentManager = requireFragmentManager();

                final Fragment fragment = CUETriviaGameFragment.newInstance(args);
                SupportFragmentUtils.replaceFragment(fragmentManager, containerId, fragment, getTag(), true);
            }

            public void onTick(long millisUntilFinished) {
                // Progress is elapsed time: with a delay of 12000 and 7000 left, progress is 5000.
                mCountDownProgressBar.setProgress((int) (delay - millisUntilFinished));
                // toSeconds truncates, so 7999 ms shows as 7 seconds.
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                mCountDownProgressText.setText(getString(StringIds.trivia_game_instruction_countdown, seconds));

                // If the delay starts at or below 5000, the first tick triggers the sound at once,
                // and at or below 3000 the strobe too.
                if (millisUntilFinished <= ENDING_TRIVIA_TIMEOUT && !mIsEnding) {
                    CUEStorageInitializer.play(1, false);
                    mIsEnding = true;
                }

                if (millisUntilFinished <= ENDING_STROBE_TIMEOUT && !mIsStrobing) {
                    getCameraController().startStrobe(0, ENDING_STROBE_TIMEOUT, 50);
                    mIsStrobing = true;
                }
            }
        }.start();
    }

    @Override
    protected void onCUEDataUpdate(@NonNull CUEData data) {
        mTitleLabel.setText(StringIds.trivia_game_instruction_title);
        mBodyRightFirstLabel.setText(StringIds.trivia_game_instruction_01);
        mBodyRightSecondLabel.setText(StringIds.trivia_game_instruction_02);
        mBodyRightThirdLabel.setText(StringIds.trivia_game_instruction_03);

        // With no trivia games the labels are set but no countdown starts.
        final List<TriviaGame> triviaGames = data.getServices().getTriviaGames();
        if (triviaGames == null) return;

        final CUETone tone = getTone();
        final String trigger = tone.getTrigger();

        // Only the first game the tone triggers is used.
        for (final TriviaGame game : triviaGames) {
            if (CUEDataRepository.isToneTriggered(game, tone)) {
                mTriviaGame = game;

                final long duration = mTriviaGame.getRulesDisplayDuration();
                final long latency = CUEDataRepository.getTriggerTime(mTriviaGame, trigger, tone.getDetectionLatency());

                final long timestamp = tone.getTimestamp();
                final long time = System.currentTimeMillis();
                // Example: timestamp 100000, now 101000, latency 500 and duration 15000 give
                // 100000 - 101000 - 500 + 15000 = 13500 ms; a non-positive result makes
                // CountDownTimer finish right away and open the game.
                final long delay = timestamp - time - latency + duration;

                startCountDown(delay);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.cue_fragment_trivia_instructions, container, false);
    }

    @Override
    public void onDetach() {
        // Cancelling the timer here keeps onFinish from replacing fragments after the fragment
        // leaves its activity.
        resetCountDown();
        CUEStorageInitializer.stopAll();
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Restored before super.onPause, which stops tone listening and releases the camera.
        mPreviousVolume = VolumeUtils.restoreVolume(requireContext(), mPreviousVolume);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Normalized after super.onResume, which restarts tone listening and may restart the
        // camera.
        mPreviousVolume = VolumeUtils.normalizeVolume(requireContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleLabel = view.findViewById(IdResources.instructionalview_title);
        mBodyRightFirstLabel = view.findViewById(IdResources.instructionalview_bodyright1);
        mBodyRightSecondLabel = view.findViewById(IdResources.instructionalview_bodyright2);
        mBodyRightThirdLabel = view.findViewById(IdResources.instructionalview_bodyright3);
        mCountDownProgressBar = view.findViewById(IdResources.instructionalview_progress);
        mCountDownProgressText = view.findViewById(IdResources.instructionalview_progress_text);

        final View containerView = view.findViewById(IdResources.instructionalview_progress_container);
        // The progress container is forced visible whatever its state in the layout.
        containerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getCameraType() {
        // -1 is not the Integer.MIN_VALUE opt-out, so the base class still initializes the camera
        // controller that the ending strobe uses.
        return -1;
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    protected boolean isToneRequired() {
        return true;
    }
}
