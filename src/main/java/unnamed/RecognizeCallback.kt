package unnamed

/**
 * Receives a recognizer's results.
 */
interface RecognizeCallback
