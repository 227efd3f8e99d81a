package com.selrodor.live.repository;

import android.support.annotation.Keep;

@Keep
public class CUEFileProvider extends a.a.f.a.b_2 {

    // stub class
}
