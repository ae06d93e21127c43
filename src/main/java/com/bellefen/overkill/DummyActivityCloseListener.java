/*
 * Finishes the DummyActivity passed in, which is the screen whose close button holds this
 * listener.
 */
package com.bellefen.overkill;

import android.view.View;

class DummyActivityCloseListener implements View.OnClickListener {
    
    DummyActivityCloseListener(DummyActivity activity) {
        this.activity = activity;
    }
    
    private DummyActivity activity;

    @Override
    public void onClick(View v) {
        activity.finish();
    }
    
}
