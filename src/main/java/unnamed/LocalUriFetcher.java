package unnamed;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A base class for loading resource data from a {@link
 * android.content.ContentResolver}.
 *
 * @param <T> The type of data that will be loaded from a given {@link android.net.Uri}.
 */
@SuppressWarnings("WeakerAccess")
public abstract class LocalUriFetcher<T> implements DataFetcher<T> {

  public final Uri uri;
  public final ContentResolver contentResolver;
  /**
   * Holds the last opened resource so cleanup can close it. It stays null until loadResource
   * returns.
   */
  public T data;

  public LocalUriFetcher(ContentResolver contentResolver, Uri uri) {
    this.contentResolver = contentResolver;
    this.uri = uri;
  }

  @Override
  public final void loadData(@NonNull Priority priority, @NonNull DataFetcher.DataCallback<? super T> callback) {
    try {
      data = loadResource(uri, contentResolver);
    } catch (FileNotFoundException e) {
      if (Log.isLoggable("LocalUriFetcher", Log.DEBUG)) {
        Log.d("LocalUriFetcher", "Failed to open Uri", e);
      }

      callback.onLoadFailed(e);
      return;
    }

    callback.onDataReady(data);
  }

  @Override
  public void cleanup() {
    // There is nothing to close if opening failed before assignment. An IOException from close is
    // dropped, so cleanup never throws it.
    if (data != null) {
      try {
        close(data);
      } catch (IOException e) {
        // Ignored
      }
    }

  }

  /**
   * The resource is opened inside loadData itself, so there is no pending work here to stop.
   */
  @Override
  public void cancel() {
    // Do nothing.
  }

  @NonNull
  @Override
  public DataSource getDataSource() {
    return DataSource.LOCAL;
  }

  /**
   * Closes the data.
   *
   * @see #loadResource(Uri, android.content.ContentResolver)
   */
  @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
  public abstract void close(T data) throws IOException;

  /**
   * Opens and returns the resource.
   */
  @SuppressWarnings("SameParameterValue")
  public abstract T loadResource(Uri uri, ContentResolver contentResolver)
      throws FileNotFoundException;
}
