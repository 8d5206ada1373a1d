/*
 * Holds the per-word recitation reports and a mask list, both of which may be null.
 */
package com.zebra.flowinfinite.audiorecognize.record.data

class ChinesePoetryReciteDownstreamMessage : BaseChinesePoetryReciteDownstreamMessage() {
    var wordReports: List<PoetryReciteWordReport?>? = null

    var mask: List<Int?>? = null
}
