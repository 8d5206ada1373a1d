/*
 * Base for one SQLite table. Subclasses describe columns, column names and primary keys, and this
 * class turns them into CREATE, SELECT, COUNT, DELETE, DROP and REPLACE statements, running SQL
 * through the DatabaseHelper it holds. Every table gets an extra _updated_time column, which
 * replaceSql stamps with the current time. When getExpireDuration is positive, the select and
 * count builders skip rows updated longer ago than that duration.
 */
package unnamed;

import java.util.List;

public abstract class SqlTable {
    public DatabaseHelper database;
    public String tableName;
    public int version;

    @Deprecated
    public SqlTable(DatabaseHelper databaseWrapper, int unused) {
        this.database = databaseWrapper;
    }

    public SqlTable(DatabaseHelper databaseWrapper, int unused, String tableName, int version) {
        this(databaseWrapper, unused);
        this.tableName = tableName;
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public static String buildWhereClause(String... args) {
        // Joins each column as name=? with AND, so ("a", "b") gives a=? AND b=?; no arguments give
        // an empty string.
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                where.append(" AND ");
            }
            where.append(args[i]).append("=?");
        }
        return where.toString();
    }

    public void execSql(String sql, Object... args) {
        database.execute(sql, args);
    }

    public int updateSql(String sql, Object... args) {
        return database.update(sql, args);
    }

    public <T> List<T> queryList(String sql, CursorMapper<T> mapper, Object... args) {
        return database.queryList(sql, mapper, args);
    }

    public <T> T queryOne(String sql, CursorMapper<T> mapper, Object... args) {
        return database.queryOne(sql, mapper, args);
    }

    public void beginTransaction() {
        database.getWritableDatabase().beginTransaction();
    }

    /**
     * Must be paired with beginTransaction. A failure while ending the transaction is logged and
     * not rethrown.
     */
    public void endTransaction(boolean isSuccessful) {
        try {
            // Android SQLite commits only transactions marked successful before endTransaction;
            // otherwise the changes are rolled back.
            if (isSuccessful) {
                database.getWritableDatabase().setTransactionSuccessful();
            }
            database.getWritableDatabase().endTransaction();
        } catch (Exception e) {
            LogHelper.error(this, e);
        }
    }

    public String getTableName() {
        return tableName;
    }

    public abstract String[][] getColumns();

    public abstract String[] getColumnNames();

    public String getColumnNamesJoined() {
        return TextHelper.join(getColumnNames(), ",");
    }

    public abstract String[] getPrimaryKeys();

    /**
     * A non-positive value turns off the _updated_time filter; subclasses return a duration in
     * milliseconds to enable it.
     */
    public long getExpireDuration() {
        return -1;
    }

    public String deleteAllSql() {
        return String.format("DELETE FROM %s", getTableName());
    }

    public String deleteSql(String where) {
        // An empty condition deletes every row instead of producing a bare WHERE.
        if (TextHelper.isEmpty(where)) {
            return deleteAllSql();
        }
        return String.format("DELETE FROM %s WHERE %s", getTableName(), where);
    }

    public String selectSql(String columns, String where) {
        return selectSqlWithOrder(columns, where, null, 0);
    }

    public String countSql(String where) {
        StringBuilder whereBuilder = new StringBuilder();
        if (TextHelper.isNotEmpty(where)) {
            whereBuilder.append(" WHERE ").append(where);
        }

        if (getExpireDuration() > 0) {
            // Joins the expiry condition to an existing WHERE or starts one; with a duration of
            // 60000 at time 1000000 it adds _updated_time>940000.
            whereBuilder.append(whereBuilder.length() != 0 ? " AND " : " WHERE ");
            whereBuilder.append("_updated_time").append('>').append(System.currentTimeMillis() - getExpireDuration());
        }
        return String.format("SELECT COUNT(*) FROM %s%s", getTableName(), whereBuilder.toString());
    }

    public String selectSqlWithOrder(String columns, String where, String order, int limit) {
        StringBuilder whereBuilder = new StringBuilder();
        if (TextHelper.isNotEmpty(where)) {
            whereBuilder.append(" WHERE ").append(where);
        }

        if (getExpireDuration() > 0) {
            whereBuilder.append(whereBuilder.length() != 0 ? " AND " : " WHERE ");
            whereBuilder.append("_updated_time").append('>').append(System.currentTimeMillis() - getExpireDuration());
        }
        // Clauses are added in the order SQL requires: WHERE, ORDER BY, then LIMIT; a limit of
        // zero or less adds no LIMIT.
        if (TextHelper.isNotEmpty(order)) {
            whereBuilder.append(" ORDER BY ").append(order);
        }
        if (limit > 0) {
            whereBuilder.append(" LIMIT ").append(limit);
        }
        return String.format("SELECT %s FROM %s%s", columns, getTableName(), whereBuilder.toString());
    }

    public String selectAllSql() {
        return selectWhereSql(null);
    }

    public String selectWhereSql(String where) {
        return selectColumnsSql(where, null, 0);
    }

    public String selectColumnsSql(String where, String order, int limit) {
        return selectSqlWithOrder(getColumnNamesJoined(), where, order, limit);
    }

    public String dropTableSql() {
        return String.format("DROP TABLE IF EXISTS %s", getTableName());
    }

    public String createTableSql() {
        return String.format("CREATE TABLE IF NOT EXISTS %s (%s)",
                getTableName(),
                buildColumnsDefinition());
    }

    public void createTable() {
        String sql = createTableSql();
        // Logs the statement under the table name before running it.
        LogHelper.debug(getTableName(), sql);
        execSql(sql);
    }

    public void deleteAll() {
        execSql(deleteAllSql());
    }

    public <T> String replaceSql(T data, ValuesFormatter<T> mapper) {
        // The mapper must format values in getColumnNames order, because the current time is
        // appended to match _updated_time at the end of the column list. REPLACE then overwrites
        // any row with the same primary key.
        return String.format("REPLACE INTO %s (%s) VALUES (%s)",
                getTableName(),
                getColumnNamesJoined() + "," + "_updated_time",
                mapper.format(data) + "," + System.currentTimeMillis());
    }

    public final String buildColumnsDefinition() {
        StringBuilder builder = new StringBuilder();
        String[][] columns = getColumns();
        for (String[] column : columns) {
            // Each column entry is read as name, type and constraint, so it needs at least three
            // elements. For example, {id, INTEGER, NOT NULL} with primary key id gives id INTEGER
            // NOT NULL,_updated_time INTEGER NOT NULL,PRIMARY KEY (id).
            builder.append(String.format("%s %s %s", column[0], column[1], column[2]));
            builder.append(",");
        }
        builder.append(String.format("%s %s %s", "_updated_time", "INTEGER", "NOT NULL"))
                .append(",");
        String[] primaryKeys = getPrimaryKeys();
        builder.append("PRIMARY KEY (");
        for (int i = 0; i < primaryKeys.length; i++) {
            builder.append(primaryKeys[i]);
            // Commas go between keys only, so no trailing comma precedes the closing parenthesis.
            if (i != primaryKeys.length - 1) {
                builder.append(",");
            }
        }
        builder.append(")");
        return builder.toString();
    }
}
