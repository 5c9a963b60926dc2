/*
 * A filename filter that accepts names containing a fixed substring, or every name when that
 * substring is null or empty.
 */
package app.camera.sysfs;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

public final class FileNameFilter implements FilenameFilter {

    public final String substring;

    public FileNameFilter(String substring) {
        this.substring = substring;
    }

    @Override
    public final boolean accept(File dir, String name) {
        return TextUtils.isEmpty(substring) || name.contains(substring);
    }
}
