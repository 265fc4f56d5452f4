package com.elremex.musicplayer.equalizer.sqlite.annotation;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * Marks a member variable as a column. ClassParser builds the schema from it, and each Type moves
 * the field's value into ContentValues and back from a Cursor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ColumnInfo {
    String name();
    Type type();
    boolean isPrimaryKey() default false;
    /**
     * Written after the type in the column definition, for example "UNIQUE".
     */
    String condition() default "";

    enum Type {
        /**
         * A long field. Stored as INTEGER, so a primary key of this type is the row id.
         */
        LONG("INTEGER") {
            @Override
            public void bindContentValues(ColumnInfo columnInfo, ContentValues values, Field field, Object object) throws IllegalAccessException {
                values.put(columnInfo.name(), field.getLong(object));
            }

            @Override
            public void bindFromCursor(Cursor cursor, int index, ColumnInfo columnInfo, Field field, Object object) throws IllegalAccessException {
                field.setLong(object, cursor.getLong(index));
            }
        },
        INTEGER("INTEGER") {
            @Override
            public void bindContentValues(ColumnInfo columnInfo, ContentValues values, Field field, Object object) throws IllegalAccessException {
                values.put(columnInfo.name(), field.getInt(object));
            }

            @Override
            public void bindFromCursor(Cursor cursor, int index, ColumnInfo columnInfo, Field field, Object object) throws IllegalAccessException {
                field.setInt(object, cursor.getInt(index));
            }
        },
        TEXT("TEXT") {
            @Override
            public void bindContentValues(ColumnInfo columnInfo, ContentValues values, Field field, Object object) throws IllegalAccessException {
                values.put(columnInfo.name(), (String) field.get(object));
            }

            @Override
            public void bindFromCursor(Cursor cursor, int index, ColumnInfo columnInfo, Field field, Object object) throws IllegalAccessException {
                field.set(object, cursor.getString(index));
            }
        };

        private final String typeString;

        Type(String typeString) {
            this.typeString = typeString;
        }

        public String getTypeString() {
            return typeString;
        }

        public abstract void bindContentValues(ColumnInfo columnInfo, ContentValues values, Field field, Object object) throws IllegalAccessException;

        public abstract void bindFromCursor(Cursor cursor, int index, ColumnInfo columnInfo, Field field, Object object) throws IllegalAccessException;
    }
}
