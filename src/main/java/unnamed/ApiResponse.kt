package unnamed

/**
 * The server's envelope around a result: code 0 is success, any other code is a failure the server
 * reports with its message.
 */
open class ApiResponse<T> {
    var code = SUCCESS
    var message: String? = null
    var data: T? = null

    val isSuccess get() = code == SUCCESS

    companion object {
        const val SUCCESS = 0
    }
}
