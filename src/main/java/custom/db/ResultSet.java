package custom.db;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

/**
 * Cursor wrapper whose typed getters convert between column types and return 0 or null instead of
 * throwing; conversion failures are only logged.
 */
public class ResultSet implements Cursor
{
    private Cursor _cursor;
    public ResultSet(@NonNull Cursor cursor) {
        _cursor = cursor;
    }

    /**
     * @return whether the cursor moved to the next row of result
     */
    public boolean next() {
        // Same as moveToNext, for loops written as while (rs.next()).
        return _cursor.moveToNext();
    }

    /**
     * <p>
     * return the ResultSet Cursor
     * </p>
     *
     * @return Cursor
     */
    public Cursor getCursor() {
        return _cursor;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.database.Cursor#getBlob(int)
     */
    /**
     * <p>
     * Returns the value of the requested column as a byte array.
     * </p>
     *
     * <p>
     * The result and whether this method throws an exception when the
     * column value is null, the column type is not a blob type, or the
     * column type is a numeric type such as INTEGER or REAL, is
     * undefined. In the current implementation, a null value is returned
     * (no exception is thrown).
     * </p>
     *
     * <p>
     * Performance note: this method may perform poorly for large input
     * values on some implementations.
     * </p>
     *
     * @param columnName
     *            the name of the target column within the
     *            cursor.
     */
    public byte[] getBlob(String columnName) {
        // An unknown column name gives index -1, so the result is null.
        return getBlob(this.getColumnIndex(columnName));
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.database.Cursor#getBlob(int)
     */
    /**
     * <p>
     * Returns the value of the requested column as a byte array.
     * </p>
     *
     * <p>
     * The result and whether this method throws an exception when the
     * column value is null, the column type is not a blob type, or the
     * column type is a numeric type such as INTEGER or REAL, is
     * undefined. In the current implementation, a null value is returned
     * (no exception is thrown).
     * </p>
     *
     * <p>
     * Performance note: this method may perform poorly for large input
     * values on some implementations.
     * </p>
     *
     * @param columnIndex
     *            the zero-based index of the target column within the
     *            cursor.
     */
    @Override
    public byte[] getBlob(int columnIndex) {
        byte[] result = null;

        // -1 is what getColumnIndex returns for a missing column.
        if (columnIndex != -1) {

            switch (this.getType(columnIndex)) {
                case Cursor.FIELD_TYPE_STRING:
                    try {
                        // Uses the platform default charset, unlike getString which decodes blobs
                        // as UTF-8 by default.
                        return this._cursor.getString(columnIndex).getBytes();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(this.getClass().getName(),
                                "获取字段:" + this._cursor.getColumnName(columnIndex)
                                        + "出错:" + ex.getMessage());
                    }
                    break;

                case Cursor.FIELD_TYPE_BLOB:
                    try {
                        return this._cursor.getBlob(columnIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(this.getClass().getName(),
                                "获取字段:" + this._cursor.getColumnName(columnIndex)
                                        + "出错:" + ex.getMessage());
                    }
                    break;
                // NULL, INTEGER and FLOAT columns give null.
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * <p>
     * Returns the value of the requested column as a String.
     * </p>
     *
     * <p>
     * The result and whether this method throws an exception when the
     * column value is null, the column type is not a string type, is
     * undefined. In the current implementation, a null value is returned
     * (no exception is thrown).
     * </p>
     *
     * <p>
     * If the column type is numeric, this method may return a
     * locale-dependent formatted version of the actual column value.
     * </p>
     *
     * <p>
     * Performance note: this method may perform poorly for large input
     * values on some implementations.
     * </p>
     *
     * @param columnName
     *            the name of the target column within the
     *            cursor.
     */
    public String getString(String columnName) {
        // A missing column name gives null, not an exception.
        return this.getString(this.getColumnIndex(columnName), null);
    }

    /**
     * <p>
     * Returns the value of the requested column as a String.
     * </p>
     *
     * <p>
     * The result and whether this method throws an exception when the
     * column value is null, the column type is not a string type, is
     * undefined. In the current implementation, a null value is returned
     * (no exception is thrown).
     * </p>
     *
     * <p>
     * If the column type is numeric, this method may return a
     * locale-dependent formatted version of the actual column value.
     * </p>
     *
     * <p>
     * Performance note: this method may perform poorly for large input
     * values on some implementations.
     * </p>
     *
     * @param columnIndex
     *            the zero-based index of the target column within the
     *            cursor.
     */
    public String getString(int columnIndex, String charset) {
        String result = null;

        if (columnIndex != -1) {

            // A null charset means UTF-8 when decoding blobs.
            if (charset == null) {
                charset = "utf-8";
            }

            switch (this.getType(columnIndex)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    try {
                        // Integers become decimal text, e.g. 42 gives "42".
                        return String.valueOf(this._cursor.getLong(columnIndex));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(this.getClass().getName(),
                                "获取字段:" + this._cursor.getColumnName(columnIndex)
                                        + "出错:" + ex.getMessage());
                    }
                    break;

                case Cursor.FIELD_TYPE_FLOAT:
                    try {
                        return String.valueOf(this._cursor.getDouble(columnIndex));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(this.getClass().getName(),
                                "获取字段:" + this._cursor.getColumnName(columnIndex)
                                        + "出错:" + ex.getMessage());
                    }
                    break;

                case Cursor.FIELD_TYPE_STRING:
                    try {
                        return this._cursor.getString(columnIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(this.getClass().getName(),
                                "获取字段:" + this._cursor.getColumnName(columnIndex)
                                        + "出错:" + ex.getMessage());
                    }
                    break;

                case Cursor.FIELD_TYPE_BLOB:
                    try {
                        // An unsupported charset name throws here and is caught, so the result is
                        // null.
                        return new String(this._cursor.getBlob(columnIndex), charset);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(this.getClass().getName(),
                                "获取字段:" + this._cursor.getColumnName(columnIndex)
                                        + "出错:" + ex.getMessage());
                    }
                    break;
                // NULL columns give null.
                default:
                    break;
            }

        }
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.database.Cursor#getString(int)
     */
    /**
     * <p>
     * Returns the value of the requested column as a String.
     * </p>
     *
     * <p>
     * The result and whether this method throws an exception when the
     * column value is null, the column type is not a string type, is
     * undefined. In the current implementation, a null value is returned
     * (no exception is thrown).
     * </p>
     *
     * <p>
     * If the column type is numeric, this method may return a
     * locale-dependent formatted version of the actual column value.
     * </p>
     *
     * <p>
     * Performance note: this method may perform poorly for large input
     * values on some implementations.
     * </p>
     *
     * @param columnIndex
     *            the zero-based index of the target column within the
     *            cursor.
     */
    @Override
    public String getString(int columnIndex) {
        return this.getString(columnIndex, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.database.Cursor#getShort(int)
     */
    /**
     * <p>
     * Returns the value of the requested column as a short.
     * </p>
     *
     * <p>
     * The result and whether this method throws an exception when the
     * column value is null, the column type is not a string type, is
     * undefined. In the current implementation, 0 is returned
     * (no exception is thrown).
     * </p>
     *
     * <p>
     * If the column type is string, this method attempts to parse it as
     * a short
     * </p>
     *
     * <p>
     * Performance note: this method may perform poorly for large input
     * values on some implementations.
     * </p>
     *
     * @param columnName
     *            the name of the target column within the
     *            cursor.
     */
    public short getShort(String columnName) {
        return getShort(this.getColumnIndex(columnName));
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.database.Cursor#getShort(int)
     */
    /**
     * <p>
     * Returns the value of the requested column as a short.
     * </p>
     *
     * <p>
     * The result and whether this method throws an exception when the
     * column value is null, the column type is not a string type, is
     * undefined. In the current implementation, 0 is returned
     * (no exception is thrown).
     * </p>
     *
     * <p>
     * If the column type is string, this method attempts to parse it as
     * a short
     * </p>
     *
     * <p>
     * Performance note: this method may perform poorly for large input
     * values on some implementations.
     * </p>
     *
     * @param columnIndex
     *            the zero-based index of the target column within the
     *            cursor.
     */
    @Override
    public short getShort(int columnIndex) {
        short result = 0;

        if (columnIndex != -1) {
            switch (this.getType(columnIndex)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    try {
                        return this._cursor.getShort(columnIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(this.getClass().getName(),
                                "获取字段:" + this._cursor.getColumnName(columnIndex)
                                        + "出错:" + ex.getMessage());
                    }
                    break;

                case Cursor.FIELD_TYPE_FLOAT:
                    try {
                        // FLOAT is rounded up, e.g. 2.1 gives 3 and -2.9 gives -2; values past the
                        // short range wrap.
                        return (short) Math.ceil(this._cursor.getDouble(columnIndex));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(this.getClass().getName(),
                                "获取字段:" + this._cursor.getColumnName(columnIndex)
                                        + "出错:" + ex.getMessage());
                    }
                    break;

                case Cursor.FIELD_TYPE_STRING:
                    try {
                        String temp = this._cursor.getString(columnIndex);
                        // The literal text "null" in any case is read as 0 without logging an
                        // error.
                        if (temp != null && temp.equalsIgnoreCase("null")) {
                            return result;
                        }
                        // Non-numeric or out-of-range text throws and is caught, giving 0.
                        return Short.parseShort(temp);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(this.getClass().getName(),
                                "获取字段:" + this._cursor.getColumnName(columnIndex)
                                        + "出错:" + ex.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }

        // NULL columns and failed conversions give 0.
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.database.Cursor#getInt(int)
     */
    /**
     * <p>
     * Returns the value of the requested column as a int.
     * </p>
     *
     * <p>
     * The result and whether this method throws an exception when the
     * column value is null, the column type is not a string type, is
     * undefined. In the current implementation, 0 is returned
     * (no exception is thrown).
     * </p>
     *
     * <p>
     * If the column type is string, this method attempts to parse it as
     * a int
     * </p>
     *
     * <p>
     * Performance note: this method may perform poorly for large input
     * values on some implementations.
     * </p>
     *
     * @param columnName
     *            the name of the target column within the
     *            cursor.
     */
    public int getInt(String columnName) {
        return this.getInt(this.getColumnIndex(columnName));
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.database.Cursor#getInt(int)
     */
    /**
     * <p>
     * Returns the value of the requested column as a int.
     * </p>
     *
     * <p>
     * The result and whether this method throws an exception when the
     * column value is null, the column type is not a string type, is
     * undefined. In the current implementation, 0 is returned
     * (no exception is thrown).
     * </p>
     *
     * <p>
     * If the column type is string, this method attempts to parse it as
     * a int
     * </p>
     *
     * <p>
     * Performance note: this method may perform poorly for large input
     * values on some implementations.
     * </p>
     *
     * @param columnIndex
     *            the zero-based index of the target column within the
     *            cursor.
     */
    @Override
    public int getInt(int columnIndex) {
        int result = 0;

        if (columnIndex != -1) {
            switch (this.getType(columnIndex)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    try {
                        // Values past the int range are left to the platform's conversion.
                        return this._cursor.getInt(columnIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(this.getClass().getName(),
                                "获取字段:" + this._cursor.getColumnName(columnIndex)
                                        + "出错:" + ex.getMessage());
                    }
                    break;

                case Cursor.FIELD_TYPE_FLOAT:
                    try {
                        // FLOAT is rounded up, e.g. 2.1 gives 3; the cast saturates at the int
                        // limits.
                        return (int) Math.ceil(this._cursor.getDouble(columnIndex));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(this.getClass().getName(),
                                "获取字段:" + this._cursor.getColumnName(columnIndex)
                                        + "出错:" + ex.getMessage());
                    }
                    break;

                case Cursor.FIELD_TYPE_STRING:
                    try {
                        String temp = this._cursor.getString(columnIndex);
                        // The literal text "null" in any case is read as 0 without logging an
                        // error.
                        if (temp != null && temp.equalsIgnoreCase("null")) {
                            return result;
                        }
                        // Non-numeric or out-of-range text throws and is caught, giving 0.
                        return Integer.parseInt(temp);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(this.getClass().getName(),
                                "获取字段:" + this._cursor.getColumnName(columnIndex)
                                        + "出错:" + ex.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }

        // NULL columns and failed conversions give 0.
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.database.Cursor#getLong(int)
     */
    /**
     * <p>
     * Returns the value of the requested column as a long.
     * </p>
     *
     * <p>
     * The result and whether this method throws an exception when the
     * column value is null, the column type is not a string type, is
     * undefined. In the current implementation, 0 is returned
     * (no exception is thrown).
     * </p>
     *
     * <p>
     * If the column type is string, this method attempts to parse it as
     * a long
     * </p>
     *
     * <p>
     * Performance note: this method may perform poorly for large input
     * values on some implementations.
     * </p>
     *
     * @param columnName
     *            the name of the target column within the
     *            cursor.
     */
    public long getLong(String columnName) {
        return this.getLong(this.getColumnIndex(columnName));
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.database.Cursor#getLong(int)
     */
    /**
     * <p>
     * Returns the value of the requested column as a long.
     * </p>
     *
     * <p>
     * The result and whether this method throws an exception when the
     * column value is null, the column type is not a string type, is
     * undefined. In the current implementation, 0 is returned
     * (no exception is thrown).
     * </p>
     *
     * <p>
     * If the column type is string, this method attempts to parse it as
     * a long
     * </p>
     *
     * <p>
     * Performance note: this method may perform poorly for large input
     * values on some implementations.
     * </p>
     *
     * @param columnIndex
     *            the zero-based index of the target column within the
     *            cursor.
     */
    @Override
    public long getLong(int columnIndex) {
        long result = 0L;

        if (columnIndex != -1) {
            switch (this.getType(columnIndex)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    try {
                        return this._cursor.getLong(columnIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(this.getClass().getName(),
                                "获取字段:" + this._cursor.getColumnName(columnIndex)
                                        + "出错:" + ex.getMessage());
                    }
                    break;

                case Cursor.FIELD_TYPE_FLOAT:
                    try {
                        // FLOAT is rounded up, e.g. -1.5 gives -1, as in the other integer
                        // getters.
                        return (long) Math.ceil(this._cursor.getDouble(columnIndex));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(this.getClass().getName(),
                                "获取字段:" + this._cursor.getColumnName(columnIndex)
                                        + "出错:" + ex.getMessage());
                    }
                    break;

                case Cursor.FIELD_TYPE_STRING:
                    try {
                        String temp = this._cursor.getString(columnIndex);
                        // The literal text "null" in any case is read as 0 without logging an
                        // error.
                        if (temp != null && temp.equalsIgnoreCase("null")) {
                            return result;
                        }
                        // Decimal text such as "1.5" does not parse as long and gives 0.
                        return Long.parseLong(temp);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(this.getClass().getName(),
                                "获取字段:" + this._cursor.getColumnName(columnIndex)
                                        + "出错:" + ex.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }

        // NULL columns and failed conversions give 0.
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.database.Cursor#getFloat(int)
     */
    /**
     * <p>
     * Returns the value of the requested column as a float.
     * </p>
     *
     * <p>
     * The result and whether this method throws an exception when the
     * column value is null, the column type is not a string type, is
     * undefined. In the current implementation, 0 is returned
     * (no exception is thrown).
     * </p>
     *
     * <p>
     * If the column type is string, this method attempts to parse it as
     * a float
     * </p>
     *
     * <p>
     * Performance note: this method may perform poorly for large input
     * values on some implementations.
     * </p>
     *
     * @param columnName
     *            the name of the target column within the
     *            cursor.
     */
    public float getFloat(String columnName) {
        return this.getFloat(this.getColumnIndex(columnName));
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.database.Cursor#getFloat(int)
     */
    /**
     * <p>
     * Returns the value of the requested column as a float.
     * </p>
     *
     * <p>
     * The result and whether this method throws an exception when the
     * column value is null, the column type is not a string type, is
     * undefined. In the current implementation, 0 is returned
     * (no exception is thrown).
     * </p>
     *
     * <p>
     * If the column type is string, this method attempts to parse it as
     * a float
     * </p>
     *
     * <p>
     * Performance note: this method may perform poorly for large input
     * values on some implementations.
     * </p>
     *
     * @param columnIndex
     *            the zero-based index of the target column within the
     *            cursor.
     */
    @Override
    public float getFloat(int columnIndex) {
        float result = 0.0f;

        if (columnIndex != -1) {
            switch (this.getType(columnIndex)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    try {
                        // The long widens to float, so large integers lose precision.
                        return this._cursor.getLong(columnIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(this.getClass().getName(),
                                "获取字段:" + this._cursor.getColumnName(columnIndex)
                                        + "出错:" + ex.getMessage());
                    }
                    break;

                case Cursor.FIELD_TYPE_FLOAT:
                    try {
                        // Read as float directly; the stored double is narrowed.
                        return this._cursor.getFloat(columnIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(this.getClass().getName(),
                                "获取字段:" + this._cursor.getColumnName(columnIndex)
                                        + "出错:" + ex.getMessage());
                    }
                    break;

                case Cursor.FIELD_TYPE_STRING:
                    try {
                        String temp = this._cursor.getString(columnIndex);
                        // The literal text "null" in any case is read as 0 without logging an
                        // error.
                        if (temp != null && temp.equalsIgnoreCase("null")) {
                            return result;
                        }
                        return Float.parseFloat(temp);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(this.getClass().getName(),
                                "获取字段:" + this._cursor.getColumnName(columnIndex)
                                        + "出错:" + ex.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }

        // NULL columns and failed conversions give 0.
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.database.Cursor#getDouble(int)
     */
    /**
     * <p>
     * Returns the value of the requested column as a double.
     * </p>
     *
     * <p>
     * The result and whether this method throws an exception when the
     * column value is null, the column type is not a string type, is
     * undefined. In the current implementation, 0 is returned
     * (no exception is thrown).
     * </p>
     *
     * <p>
     * If the column type is string, this method attempts to parse it as
     * a double
     * </p>
     *
     * <p>
     * Performance note: this method may perform poorly for large input
     * values on some implementations.
     * </p>
     *
     * @param columnName
     *            the name of the target column within the
     *            cursor.
     */
    public double getDouble(String columnName) {
        return this.getDouble(this.getColumnIndex(columnName));
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.database.Cursor#getDouble(int)
     */
    /**
     * <p>
     * Returns the value of the requested column as a double.
     * </p>
     *
     * <p>
     * The result and whether this method throws an exception when the
     * column value is null, the column type is not a string type, is
     * undefined. In the current implementation, 0 is returned
     * (no exception is thrown).
     * </p>
     *
     * <p>
     * If the column type is string, this method attempts to parse it as
     * a double
     * </p>
     *
     * <p>
     * Performance note: this method may perform poorly for large input
     * values on some implementations.
     * </p>
     *
     * @param columnIndex
     *            the zero-based index of the target column within the
     *            cursor.
     */
    @Override
    public double getDouble(int columnIndex) {
        double result = 0.0d;

        if (columnIndex != -1) {
            switch (this.getType(columnIndex)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    try {
                        // The long widens to double; values beyond 2^53 may lose precision.
                        return this._cursor.getLong(columnIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(this.getClass().getName(),
                                "获取字段:" + this._cursor.getColumnName(columnIndex)
                                        + "出错:" + ex.getMessage());
                    }
                    break;

                case Cursor.FIELD_TYPE_FLOAT:
                    try {
                        return this._cursor.getDouble(columnIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(this.getClass().getName(),
                                "获取字段:" + this._cursor.getColumnName(columnIndex)
                                        + "出错:" + ex.getMessage());
                    }
                    break;

                case Cursor.FIELD_TYPE_STRING:
                    try {
                        String temp = this._cursor.getString(columnIndex);
                        // The literal text "null" in any case is read as 0 without logging an
                        // error.
                        if (temp != null && temp.equalsIgnoreCase("null")) {
                            return result;
                        }
                        return Double.parseDouble(temp);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(this.getClass().getName(),
                                "获取字段:" + this._cursor.getColumnName(columnIndex)
                                        + "出错:" + ex.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }

        // NULL columns and failed conversions give 0.
        return result;
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#getType(int)
     */
    @Override
    public int getType(int columnIndex) {
        return this._cursor.getType(columnIndex);
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#isClosed()
     */
    @Override
    public boolean isClosed() {
        // True after close on this wrapper, or once the wrapped cursor itself is closed.
        return this._cursor == null || this._cursor.isClosed();
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#getCount()
     */
    @Override
    public int getCount() {
        return this._cursor.getCount();
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#getPosition()
     */
    @Override
    public int getPosition() {
        return this._cursor.getPosition();
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#move(int)
     */
    @Override
    public boolean move(int offset) {
        return this._cursor.move(offset);
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#copyStringToBuffer(int,
     * android.database.CharArrayBuffer)
     */
    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        this._cursor.copyStringToBuffer(columnIndex, buffer);
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#moveToPosition(int)
     */
    @Override
    public boolean moveToPosition(int position) {
        return this._cursor.moveToPosition(position);
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#moveToFirst()
     */
    @Override
    public boolean moveToFirst() {
        return this._cursor.moveToFirst();
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#moveToLast()
     */
    @Override
    public boolean moveToLast() {
        return this._cursor.moveToLast();
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#moveToNext()
     */
    @Override
    public boolean moveToNext() {
        return this._cursor.moveToNext();
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#moveToPrevious()
     */
    @Override
    public boolean moveToPrevious() {
        return this._cursor.moveToPrevious();
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#isFirst()
     */
    @Override
    public boolean isFirst() {
        return this._cursor.isFirst();
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#isLast()
     */
    @Override
    public boolean isLast() {
        return this._cursor.isLast();
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#isBeforeFirst()
     */
    @Override
    public boolean isBeforeFirst() {
        return this._cursor.isBeforeFirst();
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#isAfterLast()
     */
    @Override
    public boolean isAfterLast() {
        return this._cursor.isAfterLast();
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#getColumnIndex(java.lang.String)
     */
    @Override
    public int getColumnIndex(String columnName) {
        return this._cursor.getColumnIndex(columnName);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.database.Cursor#getColumnIndexOrThrow(java.lang.String)
     */
    @Override
    public int getColumnIndexOrThrow(String columnName)
            throws IllegalArgumentException {
        return this._cursor.getColumnIndexOrThrow(columnName);
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#getColumnName(int)
     */
    @Override
    public String getColumnName(int columnIndex) {
        return this._cursor.getColumnName(columnIndex);
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#getColumnNames()
     */
    @Override
    public String[] getColumnNames() {
        return this._cursor.getColumnNames();
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        return this._cursor.getColumnCount();
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#isNull(int)
     */
    @Override
    public boolean isNull(int columnIndex) {
        return this._cursor.isNull(columnIndex);
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#deactivate()
     */
    @Override
    public void deactivate() {
        this._cursor.deactivate();
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#requery()
     */
    @Override
    public boolean requery() {
        return this._cursor.requery();
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#close()
     */
    @Override
    public void close() {
        // Repeat calls do nothing; once closed, all delegating methods throw NullPointerException.
        if (this._cursor != null) {
            this._cursor.close();
            this._cursor = null;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.database.Cursor#registerContentObserver(android.database.ContentObserver)
     */
    @Override
    public void registerContentObserver(ContentObserver observer) {
        this._cursor.registerContentObserver(observer);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.database.Cursor#unregisterContentObserver(android.database.ContentObserver)
     */
    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        this._cursor.unregisterContentObserver(observer);

    }

    /*
     * (non-Javadoc)
     * @see
     * android.database.Cursor#registerDataSetObserver(android.database.DataSetObserver)
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        this._cursor.registerDataSetObserver(observer);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.database.Cursor#unregisterDataSetObserver(android.database.DataSetObserver)
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        this._cursor.unregisterDataSetObserver(observer);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.database.Cursor#setNotificationUri(android.content.ContentResolver,
     * android.net.Uri)
     */
    @Override
    public void setNotificationUri(ContentResolver cr, Uri uri) {
        this._cursor.setNotificationUri(cr, uri);
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#getNotificationUri()
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public Uri getNotificationUri() {
        return this._cursor.getNotificationUri();
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#getWantsAllOnMoveCalls()
     */
    @Override
    public boolean getWantsAllOnMoveCalls() {
        return this._cursor.getWantsAllOnMoveCalls();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.database.Cursor#setExtras(android.os.Bundle)
     */
    @Override
    public void setExtras(Bundle extras) {
        this._cursor.setExtras(extras);
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#getExtras()
     */
    @Override
    public Bundle getExtras() {
        return this._cursor.getExtras();
    }

    /*
     * (non-Javadoc)
     * @see android.database.Cursor#respond(android.os.Bundle)
     */
    @Override
    public Bundle respond(Bundle extras) {
        return this._cursor.respond(extras);
    }

}
