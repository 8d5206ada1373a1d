package unnamed

object WebLog : Logger3("webapp")
