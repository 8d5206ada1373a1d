/*
 * A bounded buffer for records logged before Frog is ready. stashData keeps the newest records, up
 * to the capacity, until drain hands them over once. After that it refuses every record, so
 * callers must send data elsewhere.
 */
package com.bramenia.android.frog

import com.bramenia.android.frog.model.FrogData
import com.bramenia.android.frog.utils.FrogDebugLogger
import java.util.LinkedList

class FrogStash(private val capacity: Int) {

    private val items = LinkedList<FrogData>()

    private var initialized = false

    /**
     * The block gets the live list, not a copy, and the list is cleared right after, so the block
     * must finish with it before returning.
     */
    @Synchronized
    fun drain(block: (List<FrogData>) -> Unit) {
        block(items)
        items.clear()
        initialized = true
    }

    /**
     * Returns true when the record was stored, and false once drain has run.
     */
    fun stashData(data: FrogData): Boolean {
        if (!initialized) {
            synchronized(this) {
                // Checked again under the lock so no record is added after a concurrent drain has
                // cleared the list.
                if (!initialized) {
                    // With capacity 20 and 20 records held, the oldest is dropped and logged,
                    // leaving 19 before the new one is added.
                    while (items.size >= capacity) {
                        val droppedData = items.pollFirst()
                        FrogDebugLogger.error("Frog has not been initialized yet! Drop incoming item.") {
                            appendData(droppedData)
                        }
                    }

                    items.addLast(data)
                    FrogDebugLogger.warning("Frog has not been initialized yet! Stash current item.") {
                        appendData(data)
                    }
                    return true
                }
            }
        }
        return false
    }
}
