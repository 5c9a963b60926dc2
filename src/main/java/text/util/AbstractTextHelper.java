/*
 * Empty abstract type that only passes AppUtils' members to subclasses.
 */
package text.util;

import app.common.AppUtils;

public abstract class AbstractTextHelper extends AppUtils
{
}
