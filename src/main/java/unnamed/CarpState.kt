package unnamed

/**
 * What CarpDispatcher's channel carries: a new [HeaderAction], an entry ([CarpEntryHolder]) or a [FlushAction].
 * Not `sealed`: the Java subclass CarpEntryHolder can't extend a sealed Kotlin class.
 */
abstract class CarpState

class HeaderAction(val commonState: CommonState) : CarpState()

object FlushAction : CarpState()
