package com.selrodor.live.utils.media;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * chooseRandom: the default value while both probabilities are 0, else the alternatives by
 * probability; the third value is a choice even when it is 0 (black).
 */
public class LightShowUtilsTest {

    @Test
    public void chooseRandomWeighsTheAlternatives() {
        assertEquals(1, LightShowUtils.chooseRandom(new int[]{1, 2, 3}, new float[]{1f, 0f, 0f}));
        assertEquals(2, LightShowUtils.chooseRandom(new int[]{1, 2, 3}, new float[]{0f, 1f, 0f}));
        // the second alternative takes all that the first leaves
        assertEquals(0, LightShowUtils.chooseRandom(new int[]{1, 2, 0}, new float[]{0f, 1e-9f, 1f}));
    }
}
