/*
 * Exercises the common utils helpers under Robolectric. These are StorageUtil's folder creation,
 * the property delegates that read Intent extras and Fragment arguments (including JSON decoded
 * into User), the view lookups for activities, dialogs, fragments and views, and
 * QueryParamReplacer. The application is handed to AppContextHolder when the test instance is
 * built. Each test builds its own activities, fragments and files, so the tests share only that
 * application.
 */
package com.zebra.flowinfinite.common.utils

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zebra.flowinfinite.commondata.account.User
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.AppContextHolder

@RunWith(RobolectricTestRunner::class)
class CommonUtilsTest {
    /**
     * also runs init while the field is being created, so it happens before every test method.
     */
    private val app = RuntimeEnvironment.getApplication().also { AppContextHolder.init(it) }

    @Test
    fun storageFoldersExistAndHideTheirMediaFromScanners() {
        val file = File(app.filesDir, "taken").apply { writeText("x") }
        // With replaceFile false, an existing plain file is left as it is. By default it is
        // replaced with a directory, and missing parents such as a in a/b are created too.
        assertTrue(StorageUtil.ensureDirectory(file, replaceFile = false).isFile)
        assertTrue(StorageUtil.ensureDirectory(file).isDirectory)
        assertTrue(StorageUtil.ensureDirectory(File(app.filesDir, "a/b")).isDirectory)

        // The .nomedia marker in the external package folder keeps media scanners from indexing
        // the files there.
        assertTrue(File(StorageUtil.externalPackageDir, ".nomedia").exists())
        listOf(StorageUtil.internalCacheDir, StorageUtil.internalFileDir, StorageUtil.externalCacheDir)
            .forEach { assertTrue(it.isDirectory) }
    }

    @Test
    fun intentAndBundleExtrasAreReadWithTheirDefaultsAndJsonObjects() {
        // "broken" is not valid JSON and "count" is not a number. Both are used below to show a
        // fallback value instead of an exception.
        val intent = Intent().putExtra("url", "https://a.example").putExtra("flag", true)
            .putExtra("user", """{"userId":7}""").putExtra("broken", "{").putExtra("count", "not a number")
        val activity = Robolectric.buildActivity(Activity::class.java, intent).get()
        val url by activity.intentStringExtra("url")
        val flag by activity.intentBooleanExtra("flag")
        // A missing Int extra reads as 0.
        val missing by activity.intentIntExtra("missing")
        val user by activity.intentObjectExtra<User>("user")
        // Malformed JSON gives null rather than throwing.
        val broken by activity.intentObjectExtra<User>("broken")
        // The string "not a number" cannot be read as an Int, so the given default 3 is returned.
        val count by activity.argumentOf("count", 3)
        assertEquals("https://a.example", url)
        assertTrue(flag)
        assertEquals(0, missing)
        assertEquals(User(7), user)
        assertNull(broken)
        assertEquals(3, count)

        // Fragment arguments take the same paths: a JSON string decoded into User, and a plain
        // Int.
        val fragment = Fragment().apply { arguments = Bundle().apply { putString("user", """{"userId":8}"""); putInt("n", 2) } }
        val fragmentUser by fragment.objectArgument<User>("user")
        val n by fragment.argumentOf<Int>("n")
        assertEquals(User(8), fragmentUser)
        assertEquals(2, n)
    }

    @Test
    fun viewLookupsFindViewsByIdOrGiveNull() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        val text = TextView(activity).apply { id = 42 }
        root.addView(text)
        activity.setContentView(root)
        val dialog = Dialog(activity).apply { setContentView(TextView(activity).apply { id = 43 }) }

        // Each lookup object is invoked with () to resolve the view by id. The nullable variant
        // gives null for the absent id 44, and a fragment that has no view gives null.
        assertSame(text, ActivityViewLookup(activity, 42)())
        assertSame(text, ActivityNullableViewLookup(activity, 42)())
        assertNull(ActivityNullableViewLookup(activity, 44)())
        assertEquals(43, DialogViewLookup(dialog, 43)().id)
        assertNull(FragmentViewLookup(Fragment(), 42)())
        // viewById is a delegate, so the lookup happens when lazyText is first read. gone() then
        // sets GONE on the very TextView that was added.
        val lazyText by root.viewById<TextView>(42)
        lazyText.gone()
        assertEquals(View.GONE, text.visibility)
    }

    @Test
    fun queryParamReplacerSwapsOneParameterAndKeepsTheOthers() {
        val uri = Uri.parse("https://a.example/p?page=1&size=20")
        // Mapped over the names, the named parameter pairs with "2" and every other name keeps its
        // value from uri. A name that uri lacks pairs with null.
        val replace = QueryParamReplacer("page", "2", uri)
        assertEquals(listOf("page" to "2", "size" to "20"), uri.queryParameterNames.map(replace))
        assertEquals("other" to null, replace("other"))
    }
}
