package unnamed

/**
 * The watcher of the AndroidX components that AndroidxWatcherInitializer creates.
 */
class AndroidxWatcher
