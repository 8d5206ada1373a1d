/*
 * Reads and writes typed values in Android SharedPreferences through one shared instance.
 * getPreferences opens a private preferences file by name, getValue chooses a typed getter from a
 * Kotlin class token and falls back to a default, and set chooses the editor method from the
 * runtime type of the value. Both typed methods handle only String, Int, Boolean, Float and Long
 * and throw UnsupportedOperationException for anything else.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class PreferencesHelper {
    public static final PreferencesHelper INSTANCE = new PreferencesHelper();

    @NotNull
    public final SharedPreferences getPreferences(@NotNull Context context, @NotNull String filename) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(filename, "name");
        // MODE_PRIVATE limits the file to this app; Android returns the same SharedPreferences
        // object for the same name within a process.
        SharedPreferences sharedPreferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "context.getSharedPrefere\u2026ontext.MODE_PRIVATE\n    )");
        return sharedPreferences;
    }

    @Nullable
    public final <T> T getValue(@NotNull SharedPreferences prefs, @NotNull String key, @Nullable T obj,
            @NotNull KClass<? extends Object> clazz) {
        Intrinsics.checkNotNullParameter(prefs, "$this$getValue");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(clazz, "classType");
        Object value;
        if (Intrinsics.areEqual(clazz, Reflection.getOrCreateKotlinClass(String.class))) {
            String text = obj instanceof String ? (String) obj : null;
            // With a null or wrongly typed default, a missing key yields null; SharedPreferences
            // throws ClassCastException if the key holds a value of another type.
            value = prefs.getString(key, text);
        } else if (Intrinsics.areEqual(clazz, Reflection.getOrCreateKotlinClass(Integer.TYPE))) {
            Integer num = obj instanceof Integer ? (Integer) obj : null;
            // When obj isn't an Integer the default is -1, so reading a missing key with obj null
            // or "5" gives -1; the Float and Long branches likewise fall back to -1.0f and -1L,
            // and Boolean to false.
            value = prefs.getInt(key, num != null ? num.intValue() : -1);
        } else if (Intrinsics.areEqual(clazz, Reflection.getOrCreateKotlinClass(Boolean.TYPE))) {
            Boolean bol = obj instanceof Boolean ? (Boolean) obj : null;
            value = prefs.getBoolean(key, bol != null ? bol.booleanValue() : false);
        } else if (Intrinsics.areEqual(clazz, Reflection.getOrCreateKotlinClass(Float.TYPE))) {
            Float f = obj instanceof Float ? (Float) obj : null;
            value = prefs.getFloat(key, f != null ? f.floatValue() : -1.0f);
        } else if (Intrinsics.areEqual(clazz, Reflection.getOrCreateKotlinClass(Long.TYPE))) {
            Long lon = obj instanceof Long ? (Long) obj : null;
            value = prefs.getLong(key, lon != null ? lon.longValue() : -1L);
        } else {
            throw new UnsupportedOperationException("invalid parameter");
        }
        // Unchecked cast: T must agree with clazz, or the caller fails when it uses the result.
        return (T) value;
    }

    public final void set(@NotNull SharedPreferences sp, @NotNull String key, @Nullable Object value) {
        Intrinsics.checkNotNullParameter(sp, "$this$set");
        Intrinsics.checkNotNullParameter(key, "key");
        // a null value is stored as a null string, which removes the key
        if (value == null || value instanceof String) {
            SharedPreferences.Editor editor = sp.edit();
            Intrinsics.checkNotNullExpressionValue(editor, "editor");
            editor.putString(key, (String) value);
            // apply updates the in-memory values at once and writes to disk in the background;
            // each branch commits its one key through its own editor.
            editor.apply();
        } else if (value instanceof Integer) {
            SharedPreferences.Editor editor = sp.edit();
            Intrinsics.checkNotNullExpressionValue(editor, "editor");
            editor.putInt(key, ((Number) value).intValue());
            editor.apply();
        } else if (value instanceof Boolean) {
            SharedPreferences.Editor editor = sp.edit();
            Intrinsics.checkNotNullExpressionValue(editor, "editor");
            editor.putBoolean(key, (Boolean) value);
            editor.apply();
        } else if (value instanceof Float) {
            SharedPreferences.Editor editor = sp.edit();
            Intrinsics.checkNotNullExpressionValue(editor, "editor");
            editor.putFloat(key, ((Number) value).floatValue());
            editor.apply();
        } else if (value instanceof Long) {
            SharedPreferences.Editor editor = sp.edit();
            Intrinsics.checkNotNullExpressionValue(editor, "editor");
            editor.putLong(key, ((Number) value).longValue());
            editor.apply();
        } else {
            // Other types, such as a Double, are rejected rather than converted.
            throw new UnsupportedOperationException("invalid parameter");
        }
    }
}
