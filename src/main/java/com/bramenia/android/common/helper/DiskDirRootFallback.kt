package com.bramenia.android.common.helper

import java.io.File
import unnamed.AppContextHolder
import unnamed.StorageDirHelper

// Candidate directories in order: the root dir, the storage paths, then the app's files dir.
suspend fun SequenceScope<File>.rootDirFallback(rootDir: File) {
    yield(rootDir)
    // Lazy: storage paths are read only if the consumer asks past rootDir.
    yieldAll(
        StorageDirHelper
            .getPaths(StorageDirHelper.STORAGE_ROOTS)
            .map { File(it) }
    )
    // Last resort after every storage path.
    yield(
        AppContextHolder
            .getAppContext()
            .filesDir
    )
}
