package com.yuantiku.android.common.json

/**
 * Marks a class that is written to and read from JSON.
 */
interface IJsonable
