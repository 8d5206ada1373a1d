package unnamed

object CommonLogger : Logger3("common")
