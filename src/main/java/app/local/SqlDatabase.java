/*
 * Wraps an SQLite database for the local store. The constructor makes sure the two mutation tables
 * exist. execute compiles a statement, binds its arguments through bind and runs it.
 * runTransaction groups a body's writes into one transaction.
 */
package app.local;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import androidx.core.util.Supplier;

/**
 * The local store's SQLite database: the mutation queue's tables, statements with bound values,
 * and transactions.
 */
public final class SqlDatabase {
    public final SQLiteDatabase database;

    public SqlDatabase(SQLiteDatabase database) {
        this.database = database;
        // IF NOT EXISTS lets each construction run this against an existing file without error;
        // rows are keyed by user and batch id.
        database.execSQL("CREATE TABLE IF NOT EXISTS mutations (uid TEXT, batch_id INTEGER, mutations BLOB, PRIMARY KEY (uid, batch_id))");
        database.execSQL("CREATE TABLE IF NOT EXISTS document_mutations (uid TEXT, path TEXT, batch_id INTEGER, PRIMARY KEY (uid, path, batch_id))");
    }

    public void execute(String sql, Object[] args) {
        SQLiteStatement statement = database.compileStatement(sql);
        bind(statement, args);
        statement.execute();
    }

    /**
     * SQLite parameters are 1-based, hence i + 1. Integer and Long bind as long, Float and Double
     * as double; e.g. {"u", 3, null} binds ?1 = "u", ?2 = 3L, ?3 = NULL. Any other type throws,
     * after earlier arguments are already bound.
     */
    public static void bind(SQLiteStatement statement, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                statement.bindNull(i + 1);
            } else if (arg instanceof String) {
                statement.bindString(i + 1, (String) arg);
            } else if (arg instanceof Integer || arg instanceof Long) {
                statement.bindLong(i + 1, ((Number) arg).longValue());
            } else if (arg instanceof Double || arg instanceof Float) {
                statement.bindDouble(i + 1, ((Number) arg).doubleValue());
            } else if (arg instanceof byte[]) {
                statement.bindBlob(i + 1, (byte[]) arg);
            } else {
                throw new IllegalArgumentException("Unknown argument " + arg + " of type " + arg.getClass());
            }
        }
    }

    /** Runs the action in one transaction: all of its writes stay, or none when it throws. */
    public <T> T runTransaction(String action, Supplier<T> body) {
        database.beginTransaction();
        try {
            T result = body.get();
            // Only reached when the body returns; if it throws, endTransaction rolls the writes
            // back because success was never marked.
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }
}
