/*
 * Base for the test-screen views: each subclass gets a context and a parent container and
 * implements show and hide. It can also toggle a preview view found in that parent.
 */
package com.sec.android.app.camera.testlet.view;

import android.content.Context;
import android.media.SoundPool;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sec.factory.camera.R;

public abstract class TestCaseView {
    private final static String TAG = "GARLEVEL/TestCaseView";
    Context mContext;
    View mView;
    SoundPool mSoundPool = null;
    int[] mSoundId = new int[5];
    private ViewGroup mParentView;
    int mViewResourceId;

    protected TestCaseView(Context context, ViewGroup parentview) {
        mContext = context;
        mParentView = parentview;
    }

    public void addView(ViewGroup parent, int viewId) {
        mViewResourceId = viewId;
        // Inflates without attaching so the next line adds the view exactly once; the id is kept
        // for getViewResourceId.
        mView = LayoutInflater.from(mContext).inflate(viewId, parent, false);
        parent.addView(mView);
    }

    public int getViewResourceId() {
        return mViewResourceId;
    }

    /**
     * The constructor's parent must hold a view with id previewView, or the lookup returns null
     * and setVisibility throws.
     */
    public void hidePreview() {
        mParentView.findViewById(R.id.previewView).setVisibility(View.INVISIBLE);
    }

    public void showPreview() {
        mParentView.findViewById(R.id.previewView).setVisibility(View.VISIBLE);
    }

    abstract void show();

    abstract void hide();

    public void command(String key, String value) {
    }

}
