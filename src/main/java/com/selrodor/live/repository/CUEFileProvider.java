/*
 * A FileProvider subclass; @Keep stops code shrinking from removing or renaming it.
 */
package com.selrodor.live.repository;

import android.support.annotation.Keep;
import android.support.v4.content.FileProvider;

@Keep
public class CUEFileProvider extends FileProvider {
}
