/*
 * Holds fixed lists of log endpoint base URLs, plus mutable host and index fields that other code
 * may set.
 */
package unnamed

object ClogEndpoints {
    val clogUrls = listOf(
        "https://clog.logs.example", "https://clog2.logs.example", "https://clog3.logs.example", "https://clog4.logs.example", "https://clog5.logs.example", "https://clog6.logs.example"
    )
    val clogBizUrls = listOf(
        "https://clog.logs-staging.example", "https://clog2.logs-staging.example"
    )
    var clogHost = ""
    var currentClogIndex = 0
}
