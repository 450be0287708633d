/*
 * Splash screen: it shows its layout and, after a 3000 ms delay, marks the first-run flag false,
 * starts MainActivity and finishes itself. The delay is cancelled in onStop and started again at
 * full length in onRestart, so leaving and coming back restarts the whole wait.
 */
package com.velberio.mapsforcoc.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velberio.mapsforcoc.R;
import com.velberio.mapsforcoc.persistence.PreferenceBackend;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class IntroActivity extends Activity
{
    private static final String TAG = IntroActivity.class.getSimpleName();

    private void gotoMainScreen()
    {
        Intent mainIntent = new Intent(IntroActivity.this, MainActivity.class);
        startActivity(mainIntent);
        // Finishing keeps the splash out of the back stack behind the main screen.
        finish();
    }

    /**
     * The message's contents are ignored; any message that arrives ends the splash.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage( Message msg )
        {
            PreferenceBackend.storeBooleanValueTo(IntroActivity.this, PreferenceBackend.B_KEY_IS_FIRST_TIME, false);
            gotoMainScreen();
        }
    };

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);

        // A message with what 0 lets onStop cancel it by that code.
        handler.sendEmptyMessageDelayed(0,  3000);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Leaving the splash drops the pending message, so neither the flag nor the main screen
        // follows; onRestart starts the delay again.
        handler.removeMessages(0);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Starts the full 3000 ms again, not the time that was left when the screen stopped.
        handler.sendEmptyMessageDelayed(0,  3000);
    }

}
