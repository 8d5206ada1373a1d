package unnamed

object ExpLogger : Logger3("exp")
