/*
 * Stand-in for the audioplayers Flutter plugin's ReleaseMode (not served by a Maven registry): what a player does
 * when playback ends.
 */
package xyz.luan.audioplayers

enum class ReleaseMode {
    RELEASE,
    LOOP,
    STOP
}
