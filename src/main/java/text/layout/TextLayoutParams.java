/*
 * Captures the four layout settings of a PrecomputedText.Params and compares them by value, so two
 * parameter sets with matching attributes are equal and hash alike. equals compares paint
 * attributes one at a time rather than calling equals on the TextPaint objects. toString prints
 * those same attributes for logging.
 */
package text.layout;

import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import util.pool.PoolUtil;

public final class TextLayoutParams {
    public final TextPaint textPaint;
    public final TextDirectionHeuristic textDirection;
    public final int breakStrategy;
    public final int hyphenationFrequency;

    public TextLayoutParams(PrecomputedText.Params params) {
        textPaint = params.getTextPaint();
        textDirection = params.getTextDirection();
        breakStrategy = params.getBreakStrategy();
        hyphenationFrequency = params.getHyphenationFrequency();
    }

    /**
     * Checks the integer fields first, then the paint attributes; float attributes must match
     * exactly.
     */
    @Override public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TextLayoutParams)) return false;
        TextLayoutParams other = (TextLayoutParams) o;
        if (breakStrategy != other.breakStrategy) return false;
        if (hyphenationFrequency != other.hyphenationFrequency) return false;
        if (textPaint.getTextSize() != other.textPaint.getTextSize()) return false;
        if (textPaint.getTextScaleX() != other.textPaint.getTextScaleX()) return false;
        if (textPaint.getTextSkewX() != other.textPaint.getTextSkewX()) return false;
        if (textPaint.getLetterSpacing() != other.textPaint.getLetterSpacing()) return false;
        // TextUtils.equals counts two null feature settings as equal.
        if (!TextUtils.equals(textPaint.getFontFeatureSettings(), other.textPaint.getFontFeatureSettings()))
            return false;
        if (textPaint.getFlags() != other.textPaint.getFlags()) return false;
        if (textPaint.isElegantTextHeight() != other.textPaint.isElegantTextHeight()) return false;

        if (!textPaint.getTextLocales().equals(other.textPaint.getTextLocales())) return false;
        // Typeface may be null, and two nulls are equal.
        if (textPaint.getTypeface() == null) {
            if (other.textPaint.getTypeface() != null) return false;
        } else if (!textPaint.getTypeface().equals(other.textPaint.getTypeface())) return false;

        // Text direction is compared by identity, not by equals.
        return textDirection == other.textDirection;
    }

    /**
     * Hashes a subset of what equals compares, leaving out font feature settings, so equal objects
     * still hash alike.
     */
    @Override public final int hashCode() {
        return PoolUtil.hash(
                textPaint.getTextSize(),
                textPaint.getTextScaleX(),
                textPaint.getTextSkewX(),
                textPaint.getLetterSpacing(),
                textPaint.getFlags(),
                textPaint.getTextLocales(),
                textPaint.getTypeface(),
                textPaint.isElegantTextHeight(),
                textDirection,
                breakStrategy,
                hyphenationFrequency);
    }

    /**
     * Also prints font variation settings, which equals and hashCode ignore.
     */
    @Override public final String toString() {
        return "{"
                + "textSize=" + textPaint.getTextSize()
                + ", textScaleX=" + textPaint.getTextScaleX()
                + ", textSkewX=" + textPaint.getTextSkewX()
                + ", letterSpacing=" + textPaint.getLetterSpacing()
                + ", elegantTextHeight=" + textPaint.isElegantTextHeight()
                + ", textLocale=" + textPaint.getTextLocales()
                + ", typeface=" + textPaint.getTypeface()
                + ", variationSettings=" + textPaint.getFontVariationSettings()
                + ", textDir=" + textDirection
                + ", breakStrategy=" + breakStrategy
                + ", hyphenationFrequency=" + hyphenationFrequency
                + "}";
    }
}
