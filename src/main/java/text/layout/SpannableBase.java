/*
 * Declares Spannable as an abstract base and implements none of its methods.
 */
package text.layout;

import android.text.Spannable;

public abstract class SpannableBase implements Spannable {
}
