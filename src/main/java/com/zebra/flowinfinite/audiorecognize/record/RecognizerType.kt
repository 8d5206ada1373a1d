/*
 * Recognizer kinds; the manager uses them to pick the encoder type and passes them to recognizers.
 */
package com.zebra.flowinfinite.audiorecognize.record

enum class RecognizerType {
    Speaking,
    Silence,
       AITalk,
    Chinese,
    MagicTower,
    ChinesePoetryRecite,
    VideoControl,
    MusicSing,
    MusicInstrument,
    MusicSingRealTime
}
