package com.selrodor.live.model;

import android.support.annotation.IntDef;
import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Something a decoded tone can be traced back to; CUETone copies its type and service id from it.
 */
public interface CUETriggerable {

    /**
     * The triggerable has no specific type, -> {@link CUETone#UNKNOWN_ID}
     */
    @Keep
    int TYPE_UNKNOWN = 0;

    /**
     * The triggerable is a type of {@link com.selrodor.live.model.upn.CUEUpnContainer}
     */
    @Keep
    int TYPE_UPN = 1;

    /**
     * The triggerable is a type of {@link com.selrodor.live.model.lightshow.LightShow}
     */
    @Keep
    int TYPE_LIGHTSHOW = 2;

    /**
     * The triggerable is a type of {@link com.selrodor.live.model.selfiecam.SelfieCam}
     */
    @Keep
    int TYPE_SELFIECAM = 3;

    /**
     * The triggerable is a type of {@link com.selrodor.live.model.trivia.TriviaGame}
     */
    @Keep
    int TYPE_TRIVIA = 4;

    /**
     * The triggerable is a type of {@link com.selrodor.live.model.live.LiveController}.
     */
    @Keep
    int TYPE_LIVE = 5;

    /**
     * The triggerable is a messaging type.
     */
    @Keep
    int TYPE_MESSAGING = 6;

    /**
     * The triggerable is a DJ mode type.
     */
    @Keep
    int TYPE_DJ = 7;

    /**
     * The possible types of triggerables.
     */
    @SuppressWarnings("WeakerAccess")
    @Keep
    @IntDef({
            // The values 0 to 7 are part of the parcel format through CUETone.mType. Renumbering
            // them changes what already-written parcels decode to.
            TYPE_UNKNOWN,
            TYPE_UPN,
            TYPE_LIGHTSHOW,
            TYPE_SELFIECAM,
            TYPE_TRIVIA,
            TYPE_LIVE,
            TYPE_MESSAGING,
            TYPE_DJ,
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface Type {
    }

    /**
     * @return The parent service
     */
    CUEService getService();

    /**
     * @return The type of the triggerable
     */
    @CUETriggerable.Type
    int getType();
}
