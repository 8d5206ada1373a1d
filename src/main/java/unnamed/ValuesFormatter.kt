package unnamed

/**
 * Formats one row as the values list of a REPLACE statement: "v1,v2,…", in the table's column order.
 */
fun interface ValuesFormatter<T> {
    fun format(data: T): String
}
