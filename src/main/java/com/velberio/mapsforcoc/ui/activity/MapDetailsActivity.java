/*
 * Shows one map image in a zoomable PhotoView. onCreate reads the map from the "current_map" extra
 * before initViews decrypts its URL and hands it to Picasso, with a spinner visible until the load
 * succeeds or fails. Both back and Up set RESULT_OK before closing, so the caller's result handler
 * sees a successful return.
 */
package com.velberio.mapsforcoc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.velberio.mapsforcoc.AppMapsForCOC;
import com.velberio.mapsforcoc.R;
import com.velberio.mapsforcoc.model.Map;
import com.velberio.mapsforcoc.utils.Constants;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import se.simbio.encryption.Encryption;

import uk.co.senab.photoview.PhotoView;

public class MapDetailsActivity extends BaseActivity {

    private static final String TAG = MapDetailsActivity.class.getSimpleName();
    private PhotoView pvMap;
    private Map map;
    private CircularProgressBar circularProgressBar;

    private Encryption encryption;
    private Uri mapUri;

    private void initViews() {

        pvMap = (PhotoView) findViewById(R.id.pv_ac_map_details_photo_view);
        circularProgressBar = (CircularProgressBar) findViewById(R.id.pb_ac_map_details);
        circularProgressBar.setVisibility(View.VISIBLE);

        encryption = Encryption.getDefault(AppMapsForCOC.getKey(), AppMapsForCOC.getSalt(), new byte[16]);
        // map must already be set, because the stored URL is encrypted and is decrypted here
        // before parsing.
        mapUri = Uri.parse(encryption.decryptOrNull(map.getMapUrl()));


        // centerInside with onlyScaleDown keeps the aspect ratio and only shrinks, so 1920×1080
        // becomes 960×540, while 800×600 stays as is; RGB_565 stores 2 bytes per pixel, about 1 MB
        // for 960×540.
        Picasso.with(this).load(mapUri)
                .resize(Constants.IMAGE_WIDTH, Constants.IMAGE_HEIGHT)
                .centerInside()
                .priority(Picasso.Priority.HIGH)
                .onlyScaleDown()
                .config(Bitmap.Config.RGB_565)
                .into(pvMap, new Callback() {
                    @Override
                    public void onSuccess() {
                        circularProgressBar.setVisibility(View.INVISIBLE);
                    }

                    // Hiding the spinner on error as well keeps a failed load from leaving it
                    // spinning over an empty view.
                    @Override
                    public void onError() {
                        circularProgressBar.setVisibility(View.INVISIBLE);
                    }
                });

    }


    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed, which finishes the activity.
        setResult(Activity.RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_details);

        // Read before initViews, which uses it.
        map = getIntent().getParcelableExtra(Constants.EXTRA_CURRENT_MAP);

        setupToolbar(getString(R.string.map_details_toolbar_title), true);
        initViews();
        setupBannerAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics takes a screen view only from the resumed activity.
        recordScreenView(TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            // Up finishes with RESULT_OK instead of navigating to a parent, so it acts the same as
            // back.
            case android.R.id.home:  // Respond to the action bar's Up/Home button
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);


    }


}
