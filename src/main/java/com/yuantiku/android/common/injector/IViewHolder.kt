package com.yuantiku.android.common.injector

/**
 * Marks a view that looks up its own child views.
 */
interface IViewHolder
