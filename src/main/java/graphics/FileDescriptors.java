/*
 * Opens a content URI as a ParcelFileDescriptor by passing the mode string and cancellation signal
 * straight to ContentResolver.openFileDescriptor, which may throw FileNotFoundException.
 */
package graphics;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

public abstract class FileDescriptors {
    public static ParcelFileDescriptor openFileDescriptor(ContentResolver contentResolver, Uri uri, String str, CancellationSignal cancellationSignal) throws FileNotFoundException {
        return contentResolver.openFileDescriptor(uri, str, cancellationSignal);
    }
}
