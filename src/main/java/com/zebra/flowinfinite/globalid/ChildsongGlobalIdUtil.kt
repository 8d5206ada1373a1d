/*
 * Stores and reads the global id as a Long under key "globalId" in the "global_id_store" store;
 * the getter takes a fallback default.
 */
package com.zebra.flowinfinite.globalid

import unnamed.KvStoreManager

object ChildsongGlobalIdUtil {

    val globalIdFromLocalSetter: (Long) -> Unit = {
        id: Long -> KvStoreManager.getStore("global_id_store").set(
            "globalId", id
        )
    }

    val globalIdFromLocalGetter: (Long) -> Long = {
        default: Long -> KvStoreManager.getStore("global_id_store").get(
            "globalId",
            default
        )
    }
}
