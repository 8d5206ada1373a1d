/*
 * Names the stages of an initialization: not started, loading, success, failure or finished.
 */
package com.vallenix.android.ytkwebview

enum class LifecycleState {
    /**
     * 未初始化
     */
    Uninitialized,
    Loading,
    /**
     * 初始化完成
     */
    Initialized,
    /**
     * 初始化失败
     */
    Failed,
    Finished
}
