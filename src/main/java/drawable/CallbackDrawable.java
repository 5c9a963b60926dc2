/*
 * Abstract Drawable that is also a Drawable.Callback and E2pItem.
 */
package drawable;

import android.graphics.drawable.Drawable;

public abstract class CallbackDrawable extends Drawable implements Drawable.Callback, E2pItem {
    public abstract void setDrawable(Drawable drawable);
}
