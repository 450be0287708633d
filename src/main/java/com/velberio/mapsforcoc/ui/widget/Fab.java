package com.velberio.mapsforcoc.ui.widget;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import com.gordonwong.materialsheetfab.AnimatedFab;

/**
 * The design library's floating action button, made one that MaterialSheetFab can morph into its
 * sheet and back.
 */
public class Fab extends FloatingActionButton implements AnimatedFab {

    public Fab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the button again when the sheet closes; the translation is where the sheet leaves it.
     */
    @Override
    public void show(float translationX, float translationY) {
        setVisibility(VISIBLE);
    }
}
