/*
 * Maps Classes entities to the CLASSES table: it creates and drops the table, binds an entity's
 * fields into statements, and rebuilds entities from cursor rows. Property ordinals, createTable's
 * column positions, bind indices minus one, and cursor offsets all follow one order: id, classId,
 * name, schoolTypeId. A new column must take the same position in each place.
 */
package com.brivoro.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.brivoro.data.entitiy.ipickdata.Classes;

// In the form of greenDAO 3.3.0 generated code (no greenDAO Gradle plugin in this Maven build).
/** 
 * DAO for table "CLASSES".
*/
public class ClassesDao extends AbstractDao<Classes, Long> {

    public static final String TABLENAME = "CLASSES";

    /**
     * Properties of entity Classes.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the key and maps to _id. ClassId and SchoolTypeId use primitive types, which
         * matches their NOT NULL columns; Name may be null.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ClassId = new Property(1, int.class, "classId", false, "CLASS_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property SchoolTypeId = new Property(3, long.class, "schoolTypeId", false, "SCHOOL_TYPE_ID");
    }


    public ClassesDao(DaoConfig config) {
        super(config);
    }
    
    public ClassesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists; with
        // false, it fails on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CLASSES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CLASS_ID\" INTEGER NOT NULL ," + // 1: classId
                "\"NAME\" TEXT ," + // 2: name
                "\"SCHOOL_TYPE_ID\" INTEGER NOT NULL);"); // 3: schoolTypeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CLASSES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Classes entity) {
        // Statements are reused between rows and null fields are skipped rather than bound.
        // Clearing first stops an earlier row's value from filling slot 1 or 3. An unbound slot is
        // NULL, which lets AUTOINCREMENT choose the id; for example, a new Classes with a null id
        // receives the next row id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getClassId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getSchoolTypeId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Classes entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getClassId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getSchoolTypeId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Classes readEntity(Cursor cursor, int offset) {
        // Every parameter of Classes has a default, so a no-argument constructor exists; the
        // overload below then fills the fields.
        Classes entity = new Classes();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Classes entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setClassId(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSchoolTypeId(cursor.getLong(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Classes entity, long rowId) {
        // Writes the new row id into the entity. hasKey is then true, so a later save updates that
        // row instead of inserting another.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Classes entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Classes entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
