package com.selrodor.live.utils;

import android.text.TextUtils;

import java.util.Arrays;

public class ValueUtils {
    /**
     * Get the first of the given values that is not empty.
     * @return null if all the values are empty, first not empty value otherwise.
     */
    public static String firstNonEmpty(String... values) {
        // Both null and "" count as empty.
        for(String s : values) {
            if(!TextUtils.isEmpty(s)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Concatenate two arrays. If array2 is null, we would return array1.
     */
    public static <T> T[] concatArrays(T[] array1, T[] array2) {
        if(array2 == null) {
            return array1;
        }
        final T[] res = Arrays.copyOf(array1, array1.length + array2.length);
        System.arraycopy(array2, 0, res, array1.length, array2.length);
        return res;
    }
}
