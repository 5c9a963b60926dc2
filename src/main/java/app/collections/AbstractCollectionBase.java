/*
 * Empty intermediate class between AppUtils and CollectionUtils, adding no members.
 */
package app.collections;

import app.common.AppUtils;

public abstract class AbstractCollectionBase extends AppUtils {
}
