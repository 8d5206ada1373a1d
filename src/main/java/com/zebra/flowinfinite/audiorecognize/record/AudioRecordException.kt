package com.zebra.flowinfinite.audiorecognize.record

/**
 * A failure of the microphone or the encoder while recording.
 */
class AudioRecordException(message: String) : Exception(message)
