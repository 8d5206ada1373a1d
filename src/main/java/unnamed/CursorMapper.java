/*
 * Turns the current row of an Android Cursor into one value, and may throw.
 */
package unnamed;

import android.database.Cursor;

public interface CursorMapper<T> {
    T map(Cursor cursor) throws Exception;
}
