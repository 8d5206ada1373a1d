package unnamed

object InfraLogger : Logger3("infra")
