package com.selrodor.live;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.selrodor.live.utils.SupportFragmentUtils;

/**
 * The start: shows {@link CUEFragment}, which reads "arg:trigger", "arg:api_key" and
 * "arg:enable_navigation_menu" from this activity's intent.
 */
@Keep
public class CUEActivity extends AppCompatActivity {
    private static final String FRAGMENT_TAG = "cue-fragment";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored CUEFragment is put back by the fragment manager.
        if (savedInstanceState == null) {
            // Adding here on a restore would put a second CUEFragment over the one put back.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new CUEFragment(), FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The screens get the back press first (BackPressListener, child back stacks).
        if (!SupportFragmentUtils.handleBackPress(getSupportFragmentManager())) {
            // Only when no screen took the press does the activity handle it itself.
            super.onBackPressed();
        }
    }
}
