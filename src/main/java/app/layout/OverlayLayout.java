/*
 * ConstraintLayout subclass that also acts as a ScrollConsumeListener, passing a null context to
 * the superclass.
 */
package app.layout;

import R.ScrollConsumeListener;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class OverlayLayout extends ConstraintLayout implements ScrollConsumeListener {

    public static final int MAX_LAYOUT_ID = 0;

    protected OverlayLayout() {
        super(null);
    }
}
