/*
 * Shows one UPN at a time through a UpnView. handleTone finds the first UPN container triggered by
 * a tone, startUpn prepares the matching map, web or image view and its buttons, and onButtonClick
 * turns button actions into intents or a dismiss. mActiveUpn is the shared state: while it is set,
 * further tones are ignored, and within this class only release clears it on ON_DESTROY. Image
 * UPNs with auto-swipe get a Handler that asks the view for the next image at a fixed interval.
 */
package com.selrodor.live.repository;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.CUETriggerable;
import com.selrodor.live.model.upn.CUEUpn;
import com.selrodor.live.model.upn.CUEUpnButton;
import com.selrodor.live.model.upn.CUEUpnContainer;
import com.selrodor.live.utils.media.CUEDataRepository;
import com.selrodor.live.utils.media.IntentUtils;

import java.util.List;

// UI-layer controller for the UPNs
public class UpnController implements LifecycleObserver {

    private final UpnView mListener;

    private CUEUpn mActiveUpn;

    /**
     * Created only for auto-swipe image UPNs and not cleared afterwards; resetAutoSwipe and
     * release act on it only when it is set.
     */
    private AutoSwipeHandler mAutoSwipeHandler;

    public UpnController(UpnView listener) {
        this.mListener = listener;
    }

    private void nextImage() {
        mListener.showNextImage();
    }

    /**
     * Prepares the view by type, then marks the UPN active. Web views need a non-empty URL and
     * image UPNs a non-null list, though an empty list is accepted. Any other type returns false
     * before buttons are prepared, and leaves no UPN active.
     */
    private boolean startUpn(CUEUpn upn) {
        switch (upn.getType()) {
            case "Map View": {
                mListener.prepareMap(upn.getLat(), upn.getLng(), upn.getLocationTitle(), upn.getLocationSubtitle());
                break;
            }

            case "Web View": {
                String url = upn.getUrl();
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                mListener.prepareWebview(url);
                break;
            }

            case "Image": {
                List<String> images = upn.getImages();
                if (images == null) {
                    return false;
                }
                if (upn.isAutoSwipe()) {
                    // The duration is used directly as the message delay, so it is the time in
                    // milliseconds between swipes.
                    mAutoSwipeHandler = new AutoSwipeHandler(upn.getAutoSwipeDuration());
                }
                mListener.prepareImages(images);
                if (mAutoSwipeHandler != null) {
                    // The timer starts only after prepareImages, so the first tick cannot reach
                    // the view before it has its images.
                    mAutoSwipeHandler.restartTimer();
                }
                break;
            }

            default:
                return false;
        }

        mActiveUpn = upn;
        // onButtonClick looks up this same list by position, so the view must report positions in
        // the order given here.
        mListener.prepareButtons(upn.getButtons());
        return true;
    }

    public boolean handleTone(CUEData cueData, CUETone cueTone) {
        if (mActiveUpn != null) {
            // upn is running already - skip
            return false;
        }

        // The type is checked before the data is read, so non-UPN tones never touch the services.
        if (cueTone.getType() != CUETriggerable.TYPE_UPN) {
            // not a UPN tone - skip
            return false;
        }

        // Containers are checked in list order and the first triggered one decides; if its UPN
        // cannot start, later matches are not tried.
        List<CUEUpnContainer> upnList = cueData.getServices().getUpns();
        for (CUEUpnContainer upnContainer : upnList) {
            if (CUEDataRepository.isToneTriggered(upnContainer, cueTone)) {
                return startUpn(upnContainer.getUpn());
            }
        }

        return false;
    }

    /**
     * Throws unless a UPN is active, and the position must lie within the active UPN's button
     * list. Action strings other than the three below do nothing.
     */
    public void onButtonClick(int position) {
        if (mActiveUpn == null) {
            throw new IllegalStateException("UPN is not running");
        }

        CUEUpnButton button = mActiveUpn.getButtons().get(position);

        switch (button.getAction()) {
            case "openMaps": {
                Intent intent = IntentUtils.createMapIntent(button.getLat(), button.getLng(), button.getLocationTitle(), button.getLocationSubtitle());
                mListener.startIntent(intent);
                break;
            }

            case "openUrl": {
                Intent intent = IntentUtils.createChooserIntent(button.getUrl(), button.getTitle());
                mListener.startIntent(intent);
                break;
            }

            case "dismiss": {
                // Only the view is told; mActiveUpn stays set here, so tones remain ignored until
                // release runs.
                mListener.cancelUpn();
                break;
            }
        }
    }

    /**
     * Drops pending swipe messages so no tick reaches the view after the owner is destroyed, and
     * ends the active UPN, so a new view shows it again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        if (mAutoSwipeHandler != null) {
            mAutoSwipeHandler.removeCallbacksAndMessages(null);
        }
        mActiveUpn = null;
    }

    /**
     * Restarts the countdown, so the next automatic swipe comes a full delay after this call.
     */
    public void resetAutoSwipe() {
        if (mAutoSwipeHandler != null) {
            mAutoSwipeHandler.restartTimer();
        }
    }

    // delegate to the UI layer
    public interface UpnView {

        void cancelUpn();

        void startIntent(Intent intent);

        void showNextImage();

        void prepareImages(List<String> urls);

        void prepareMap(double lat, double lng, String title, String subtitle);

        void prepareWebview(String url);

        void prepareButtons(List<CUEUpnButton> buttons);

    }

    // automatically cycles images
    private class AutoSwipeHandler extends Handler {

        private final long delayMillis;

        /**
         * The no-argument Handler constructor binds to the Looper of the creating thread, which
         * must have one.
         */
        AutoSwipeHandler(long delayMillis) {
            this.delayMillis = delayMillis;
        }

        /**
         * All pending messages are cleared before scheduling, so at most one tick is ever queued.
         */
        void restartTimer() {
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(1, delayMillis);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each tick removes any leftover message 1, shows the next image and schedules the
            // next tick, so swiping repeats until release clears the queue.
            if (msg.what == 1) {
                removeMessages(1);
                nextImage();
                sendEmptyMessageDelayed(1, delayMillis);
            }
        }
    }

}
