/*
 * Maps LessionSeek entities to the LESSION_SEEK table with three columns in the fixed order id,
 * urlstr, seek. The Properties ordinals, the cursor offsets and the statement bind indexes (each
 * one higher) all follow that order. greenDAO calls the bind methods when writing and the read
 * methods when loading rows. It calls the key methods to choose between insert and update, and to
 * copy the generated row id back onto a new entity.
 */
package com.ixlaza.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "LESSION_SEEK".
*/
public class LessionSeekDao extends AbstractDao<LessionSeek, Long> {

    public static final String TABLENAME = "LESSION_SEEK";

    /**
     * Properties of entity LessionSeek.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The Property arguments are ordinal, Java type, field name, primary-key flag and column
         * name; the ordinal is the column's position when a row is read.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UrlStr = new Property(1, String.class, "urlStr", false, "urlstr");
        public final static Property Seek = new Property(2, long.class, "seek", false, "seek");
    }


    public LessionSeekDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession uses this session-bound form; the one-argument form has no session.
     */
    public LessionSeekDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LESSION_SEEK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"urlstr\" TEXT," + // 1: urlStr
                "\"seek\" INTEGER NOT NULL );"); // 2: seek
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LESSION_SEEK\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LessionSeek entity) {
        // Statements are reused, so bindings are cleared first; a field skipped below because it
        // is null then binds as SQL NULL rather than keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays NULL, so AUTOINCREMENT assigns the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String urlStr = entity.getUrlStr();
        if (urlStr != null) {
            stmt.bindString(2, urlStr);
        }
        // seek is a primitive long, so it is always bound, which matches the NOT NULL column.
        stmt.bindLong(3, entity.getSeek());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LessionSeek entity) {
        // This overload does the same binding as the DatabaseStatement one, but for a raw Android
        // SQLiteStatement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String urlStr = entity.getUrlStr();
        if (urlStr != null) {
            stmt.bindString(2, urlStr);
        }
        stmt.bindLong(3, entity.getSeek());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the row, so id sits at offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LessionSeek readEntity(Cursor cursor, int offset) {
        // seek is read without a null check because its column is NOT NULL.
        LessionSeek entity = new LessionSeek( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // urlStr
            cursor.getLong(offset + 2) // seek
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LessionSeek entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrlStr(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSeek(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(LessionSeek entity, long rowId) {
        // Copies the row id that SQLite generated on insert into the entity, so a later save of
        // the same object updates that row instead of inserting another.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LessionSeek entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(LessionSeek entity) {
        // A null id marks an entity that has not been inserted yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
