/*
 * Robolectric tests for the SqlTable base class on a SQLite database of the test application.
 * WordTable declares a two-column table keyed on id and builds its statements with SqlTable's SQL
 * helpers. Rows are read back through the shared words mapper. Each test calls createTable before
 * writing. The expiry test shows that a table with a positive expire duration filters selects and
 * counts by an _updated_time column.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SqlTableTest {
    private class Word(val id: Int, val text: String)

    private companion object {
        /**
         * Reads columns by position, column 0 as id and column 1 as text, so the select must list
         * them in that order.
         */
        val words = CursorMapper { Word(it.getInt(0), it.getString(1)) }
    }

    /**
     * With the default expireMillis of -1 the tests see every row; 60_000 hides rows updated more
     * than a minute ago.
     */
    private class WordTable(database: DatabaseHelper, private val expireMillis: Long = -1) :
        SqlTable(database, 0, "word", 1) {
        override fun getColumns() = arrayOf(arrayOf("id", "INTEGER", "NOT NULL"), arrayOf("text", "TEXT", "NOT NULL"))
        override fun getColumnNames() = arrayOf("id", "text")
        override fun getPrimaryKeys() = arrayOf("id")
        override fun getExpireDuration() = expireMillis

        /**
         * The REPLACE statement overwrites any row with the same id.
         */
        fun save(word: Word) = execSql(replaceSql(word) { "${it.id},'${it.text}'" })
        /**
         * Reads every row with no where clause; the first test expects the rows in id order.
         */
        fun all(): List<Word> = queryList(selectColumnsSql(null, "id", 0), words)
        /**
         * Column 0 of the count query is the result, and args fill the where clause's ?
         * placeholders.
         */
        fun count(where: String?, vararg args: Any): Int = queryOne(countSql(where), { it.getInt(0) }, *args)
    }

    private val database = DatabaseHelper(RuntimeEnvironment.getApplication(), "words.db")

    @Test
    fun tableIsCreatedFilledQueriedCountedAndEmptied() {
        val table = WordTable(database).apply { createTable() }
        table.save(Word(1, "spring"))
        table.save(Word(2, "moon"))
        // This reuses id 1, so "river" replaces "spring" and two rows remain.
        table.save(Word(1, "river"))

        assertEquals(listOf(1 to "river", 2 to "moon"), table.all().map { it.id to it.text })
        assertEquals(1, table.count(SqlTable.buildWhereClause("text"), "moon"))
        assertEquals("moon", table.queryOne(table.selectWhereSql(SqlTable.buildWhereClause("id")), words, 2)?.text)
        // No row has id 3, so queryOne returns null instead of throwing.
        assertNull(table.queryOne(table.selectWhereSql("id=?"), words, 3))

        // updateSql returns the number of affected rows: here one, the row with id 2.
        assertEquals(1, table.updateSql(table.deleteSql("id=?"), 2))
        table.deleteAll()
        assertEquals(0, table.count(null))
    }

    @Test
    fun expiredRowsAreHiddenFromSelectAndCountButNotFromDelete() {
        WordTable(database).createTable()
        // This second instance on the same table has a 60-second expiry; createTable ran on the
        // default instance.
        val table = WordTable(database, expireMillis = 60_000)
        table.save(Word(1, "fresh"))
        // Written directly with an _updated_time two minutes old, so it falls outside the
        // 60-second window.
        table.execSql("REPLACE INTO word (id,text,_updated_time) VALUES (?,?,?)", 2, "stale", System.currentTimeMillis() - 120_000)

        assertEquals(listOf("fresh"), table.all().map { it.text })
        assertEquals(1, table.count(null))
        // Without expiry the same table still shows both rows.
        assertEquals(2, WordTable(database).count(null))
        // The delete ignores expiry and removes both rows, returning 2.
        assertEquals(2, table.updateSql(table.deleteSql(null)))
    }

    @Test
    fun transactionKeepsItsStatementsOnlyWhenMarkedSuccessful() {
        val table = WordTable(database).apply { createTable() }
        table.beginTransaction()
        table.save(Word(1, "lost"))
        // Ending with false discards "lost", while ending with true below keeps "kept".
        table.endTransaction(false)
        table.beginTransaction()
        table.save(Word(2, "kept"))
        table.endTransaction(true)
        assertEquals(listOf("kept"), table.all().map { it.text })
    }
}
