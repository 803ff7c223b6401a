package custom.db;

import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;

import java.io.Closeable;

/**
 * Thin wrapper around SQLiteStatement; after close the wrapped statement is null, so any further
 * call except close and isClose throws NullPointerException.
 */
public class DataBaseStatement implements Closeable {
    private SQLiteStatement _stmt;

    public DataBaseStatement(@NonNull SQLiteStatement stmt) {
        _stmt = stmt;
    }

    /**
     * Execute this SQL statement, if it is not a SELECT / INSERT / DELETE /
     * UPDATE, for example CREATE / DROP table, view, trigger, index etc.
     *
     * @throws SQLException If the SQL string is invalid for some reason
     */
    public void execute() {
        _stmt.execute();
    }

    /**
     * Execute this SQL statement and return the ID of the row inserted due to
     * this call. The SQL statement should be an INSERT for this to be a useful
     * call.
     *
     * @return the row ID of the last row inserted, if this insert is
     * successful. -1 otherwise.
     * @throws SQLException If the SQL string is invalid for some reason
     */
    public long executeInsert() {
        return _stmt.executeInsert();
    }

    /**
     * Execute this SQL statement and return the number of rows affected.
     *
     * @return the number of rows affected by this SQL statement execution.
     * @throws SQLException If the SQL string is invalid for some reason
     */
    public int executeUpdateDelete() {
        return _stmt.executeUpdateDelete();
    }

    @Override
    public int hashCode() {
        return _stmt.hashCode();
    }

    /**
     * * Bind the 64-bit integer value to the statement at index
     * <code>index</code>
     *
     * @param index
     * @param value
     */
    public void bindLong(int index, long value) {
        _stmt.bindLong(index, value);
    }

    /**
     * Bind the 64-bit double value to the statement at index <code>index</code>
     *
     * @param index
     * @param value
     */
    public void bindDouble(int index, double value) {
        _stmt.bindDouble(index, value);
    }

    /**
     * Bind the value of <code>value</code> to the statement at index
     * <code>index</code>
     *
     * @param index
     * @param value
     */
    public void bindString(int index, String value) {
        // Null becomes SQL NULL, where SQLiteStatement.bindString would reject null.
        if (value == null) {
            _stmt.bindNull(index);
        } else {
            _stmt.bindString(index, value);
        }
    }

    /**
     * Bind the value of <code>value</code> to the statement at index
     * <code>index</code>
     *
     * @param index
     * @param value
     */
    public void bindBlob(int index, byte[] value) {
        // Null becomes SQL NULL, where SQLiteStatement.bindBlob would reject null.
        if (value == null) {
            _stmt.bindNull(index);
        } else {
            _stmt.bindBlob(index, value);
        }
    }

    /**
     * A helper method to bind all arguments, specified in
     * <code>bindArgs</code>, as strings.
     *
     * @param bindArgs array of argument values to be bound to this statement with no
     *                 type information.
     */
    public void bindAllArgsAsStrings(String[] bindArgs) {
        _stmt.bindAllArgsAsStrings(bindArgs);
    }

    /**
     * Bind a NULL value to this statement. The value remains bound until
     * {@link #clearBindings} is called.
     *
     * @param index The 1-based index to the parameter to bind null to
     */
    public void bindNull(int index) {
        _stmt.bindNull(index);
    }

    /**
     * Clears all existing bindings. Unset bindings are treated as NULL.
     */
    public void clearBindings() {
        _stmt.clearBindings();
    }

    /**
     * 获取SQLiteStatement对象
     */
    public SQLiteStatement getSQLiteStatement() {
        return _stmt;
    }

    /**
     * True only after close on this wrapper; closing the statement from getSQLiteStatement
     * directly is not seen here.
     */
    public boolean isClose() {
        return _stmt == null;
    }

    /**
     * Close this {@link SQLiteStatement}. Any further calls to this object
     * will result in an exception
     *
     * @see Closeable#close()
     */
    @Override
    public void close() {
        // Repeat calls do nothing because the field is cleared after the first close.
        if (_stmt != null) {
            _stmt.close();
            _stmt = null;
        }
    }

    /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
    @Override
    public String toString() {
        // Throws NullPointerException after close.
        return _stmt.toString();
    }
}
