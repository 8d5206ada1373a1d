/*
 * Checks CarpPersister's pending store. A saved stream of headers and entries comes back whole. An
 * entry limit of 2 stops after a and b. A byte limit one short of h1+a+b stops after a. Deleting
 * a's id drops only a, and h1 stays because b still follows it.
 */
package com.bramenia.android.carp.persist

import com.bramenia.android.carp.proto.CarpProto
import com.bramenia.android.carp.utils.toCarpByteArray
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CarpPersisterTest {

    private fun header(userId: Int) = CarpProto.Header.newBuilder().setUserId(userId).build().toCarpByteArray()

    private fun entry(url: String) = CarpProto.Entry.newBuilder().setUrl(url).build().toCarpByteArray()

    @Test
    fun givesBackSavedEntriesBehindTheirHeadersWithinTheCountAndSizeLimits() = runBlocking(Dispatchers.IO) {
        val persister = CarpPersister(RuntimeEnvironment.getApplication(), false)
        val (h1, h2) = header(1) to header(2)
        val (a, b, c) = listOf(entry("/a"), entry("/b"), entry("/c"))
        assertNull(persister.loadPending(10, 1000).first)
        // One save holds two batches: h1 heads a and b, and h2 heads c.
        persister.save(h1 + a + b + h2 + c)

        val (all, ids) = persister.loadPending(10, 1000)
        assertArrayEquals(h1 + a + b + h2 + c, all)
        assertArrayEquals(h1 + a + b, persister.loadPending(2, 1000).first)
        // The byte limit is one byte short of h1, a and b together, so only h1 and a fit.
        assertArrayEquals(h1 + a, persister.loadPending(10, h1.size + a.size + b.size - 1).first)

        persister.deleteEntries(ids.take(1))
        assertArrayEquals(h1 + b + h2 + c, persister.loadPending(10, 1000).first)
        persister.deleteEntries(ids)
        // With every id deleted, nothing is left: the data is null and there are no ids.
        assertEquals(null to emptyList<Long>(), persister.loadPending(10, 1000))
    }
}
