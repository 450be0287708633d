/*
 * Inflates the policy layout under a titled toolbar, adds a banner ad, and records a screen view
 * on every resume under the class's simple name. Each way out sets its result before the activity
 * finishes, so the screen that started it for a result gets RESULT_OK whichever way the user
 * leaves.
 */
package com.velberio.mapsforcoc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.velberio.mapsforcoc.R;

/**
 * Shows the app's privacy policy. Back and Up both return RESULT_OK, like the other screens opened
 * from home.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    private static final String TAG = PrivacyPolicyActivity.class.getSimpleName();

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the activity, so it is
        // already in place when the activity closes.
        setResult(Activity.RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setupToolbar(getString(R.string.privacy_policy_toolbar_title), true);
        setupBannerAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        // TAG is the simple class name, so the view is recorded as PrivacyPolicyActivity.
        recordScreenView(TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow arrives as android.R.id.home and is handled here like Back; every other
        // item goes on to the base class.
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
