/*
 * Builds SQLite schema and row data from classes by reflection. Only fields carrying ColumnInfo
 * count as columns, and they are gathered from the class and every superclass. A class-level
 * TableInfo can override the table name and supply a content authority. generateTable and
 * deleteTable create or drop one table per class, while getContentValues, getPrimaryKeyValue and
 * getColumnInfos feed the DAO's inserts, updates, deletes and reads. Several methods catch
 * exceptions per field and only print them, so one bad field is skipped instead of stopping the
 * whole call.
 */
package com.elremex.musicplayer.equalizer.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.elremex.musicplayer.equalizer.sqlite.annotation.ColumnInfo;
import com.elremex.musicplayer.equalizer.sqlite.annotation.TableInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 
 * 클래스구조 분석을 통해 스키마를 생성한다.<br>
 * ColumnInfo 어노테이션이 있는 멤버변수만 컬럼으로 다뤄진다.<br>
 * <p>하나의 클래스에 하나의 프라이머리키 지정만 가능하다. 프라이머리 키가 없거나 중복으로 지정되는 경우 제대로 기능할 수 없다.</p>
 * 
 */
public class ClassParser {
    /**
     * 클래스 하나의 테이블을 삭제한다.
     */
    public static void deleteTable(SQLiteDatabase sqLiteDatabase, Class<?> theClass){
        String tableName = getTableName(theClass);

        // IF EXISTS lets onUpgrade drop a table that was never created without an error.
        String deleteQueryString = "DROP TABLE IF EXISTS " + tableName;
        sqLiteDatabase.execSQL(deleteQueryString);
    }

    /**
     * 클래스 하나의 클래스 구조를 분석하여 테이블을 생성한다.
     */
    public static void generateTable(SQLiteDatabase sqLiteDatabase, Class<?> theClass){
        String tableName = getTableName(theClass);

        Field[] fields = getAllFields(theClass);
        int fieldsSize = fields.length;
        Field field;
        String createQueryString = "CREATE TABLE " + tableName + "(";

        // Fields without ColumnInfo are skipped, so only annotated fields become columns, in the
        // order that getAllFields returns them.
        for(int i = 0; i < fieldsSize; i ++){
            try {
                field = fields[i];
                ColumnInfo columnInfo = getColumnInfo(field);
                if(columnInfo == null){
                    continue;
                }

                String columnName = getColumnName(field);
                String columnType = getColumnTypeString(field);
                String isPrimaryKey = columnInfo.isPrimaryKey() ? "PRIMARY KEY " : "";
                String condition = columnInfo.condition();

                // Each column adds "name type [PRIMARY KEY ]condition,". For example, an INTEGER
                // primary key named id with no condition adds "id INTEGER PRIMARY KEY ,".
                createQueryString += columnName + " " + columnType + " " + isPrimaryKey + condition + ",";
            } catch (Exception e) {
                // A field that throws is printed and left out of the table, and the statement is
                // still run with the other columns.
                e.printStackTrace();
            }
        }
        // The last "," is dropped and the space before it trimmed, so "...title TEXT ," leaves
        // "...title TEXT" and "...song_id INTEGER UNIQUE," keeps its UNIQUE before ");" is added.
        createQueryString = createQueryString.substring(0, createQueryString.length() - 1).trim();
        createQueryString += ");";
        sqLiteDatabase.execSQL(createQueryString);
    }

    /**
     * 클래스의 상속구조를 포함한 모든 멤버 Field들을 가져온다.
     */
    public static Field[] getAllFields(Class<?> theClass){
        ArrayList<Field> fieldList = new ArrayList<>();

        // getDeclaredFields includes private fields but not inherited ones. The recursion adds
        // each superclass's fields after the subclass's own and stops at Object, whose superclass
        // is null.
        fieldList.addAll(Arrays.asList(theClass.getDeclaredFields()));

        if(theClass.getSuperclass() != null){
            Field[] superFields = getAllFields(theClass.getSuperclass());
            fieldList.addAll(Arrays.asList(superFields));
        }

        // The empty array only fixes the element type, and toArray allocates a correctly sized
        // array.
        Field[] fields = new Field[]{};
        return fieldList.toArray(fields);
    }

    /**
     * Returns "" for a field without ColumnInfo or when reading the annotation throws.
     */
    public static String getColumnConditionString(Field field){
        String conditionString = "";
        try {
            ColumnInfo columnInfo = getColumnInfo(field);
            if(columnInfo == null){
                return conditionString;
            }
            conditionString = columnInfo.condition();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return conditionString;
    }

    /**
     * Null when the field has no ColumnInfo. Every caller in this document tests for that before
     * using the result.
     */
    public static ColumnInfo getColumnInfo(Field field){
        return field.getAnnotation(ColumnInfo.class);
    }

    /**
     * Keeps getAllFields order, so the subclass's columns come before those of its superclasses.
     */
    public static ArrayList<ColumnInfo> getColumnInfos(Class<?> theClass){
        ArrayList<ColumnInfo> columnInfos = new ArrayList<>();
        Field field;
        Field[] fields = getAllFields(theClass);
        int fieldsSize = fields.length;

        for(int fieldIndex = 0; fieldIndex < fieldsSize; fieldIndex++){
            field = fields[fieldIndex];
            ColumnInfo columnInfo = getColumnInfo(field);
            if(columnInfo == null){
                continue;
            }
            columnInfos.add(columnInfo);
        }

        return columnInfos;
    }

    public static ArrayList<ColumnInfo> getColumnInfos(Object theObject){
        Class<?> theClass = theObject.getClass();
        return getColumnInfos(theClass);
    }

    /**
     * A non-empty annotation name wins over the field name. A field mTitle annotated with name
     * "title" maps to "title", and with an empty name it stays "mTitle".
     */
    public static String getColumnName(Field field){
        String columnName = field.getName();

        ColumnInfo columnInfo = field.getAnnotation(ColumnInfo.class);
        if(columnInfo != null && !columnInfo.name().equals("")){
            columnName = columnInfo.name();
        }

        return columnName;
    }

    /**
     * Falls back to "TEXT" for an unannotated field or when the type lookup throws.
     */
    public static String getColumnTypeString(Field field){
        String typeString = "TEXT";

        try {

            ColumnInfo columnInfo = getColumnInfo(field);
            if(columnInfo == null){
                return typeString;
            }

            typeString = columnInfo.type().getTypeString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return typeString;
    }

    public static ContentValues getContentValues(Object theObject){
        ContentValues values = new ContentValues();
        Class<?> theClass = theObject.getClass();
        Field field;
        Field[] fields = getAllFields(theClass);

        int fieldsSize = fields.length;

        for(int fieldIndex = 0; fieldIndex < fieldsSize; fieldIndex++){
            try {
                field = fields[fieldIndex];
                // Needed so that bindContentValues can read private fields.
                field.setAccessible(true);

                ColumnInfo columnInfo = ClassParser.getColumnInfo(field);
                if(columnInfo == null){
                    continue;
                }

                // The primary key is left out of the values, so inserts and updates never write it
                // themselves.
                if(!columnInfo.isPrimaryKey()){
                    columnInfo.type().bindContentValues(columnInfo, values, field, theObject);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return values;
    }

    public static ColumnInfo getPrimaryKey(ArrayList<ColumnInfo> columnInfos){

        // Returns the first primary-key column in the given order, or null if none is marked.
        for(ColumnInfo columnInfo : columnInfos){
            if(columnInfo.isPrimaryKey()){
                return columnInfo;
            }
        }

        return null;
    }

    /**
     * Returns the string form of the first primary-key field's value on the object, for example a
     * long 7 becomes "7". A null value throws inside the try, is printed, and the loop goes on, so
     * the method can end with null.
     */
    public static String getPrimaryKeyValue(Object theObject){
        Class<?> theClass = theObject.getClass();
        Field[] fields = getAllFields(theClass);
        Field field;
        int fieldsSize = fields.length;

        for(int fieldIndex = 0; fieldIndex < fieldsSize; fieldIndex++){
            try {
                field = fields[fieldIndex];
                field.setAccessible(true);

                ColumnInfo columnInfo = ClassParser.getColumnInfo(field);
                if(columnInfo == null){
                    continue;
                }

                if(columnInfo.isPrimaryKey()) {
                    return field.get(theObject).toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    public static TableInfo getTableInfo(Class<?> theClass){
        return theClass.getAnnotation(TableInfo.class);
    }

    public static TableInfo getTableInfo(Object theObject){
        Class<?> theClass = theObject.getClass();
        return getTableInfo(theClass);
    }

    /**
     * Uses the class's simple name unless TableInfo gives a non-empty name, so an unannotated
     * class Preset maps to table "Preset".
     */
    public static String getTableName(Class<?> theClass){
        String tableName = theClass.getSimpleName();

        TableInfo tableInfo = theClass.getAnnotation(TableInfo.class);
        if(tableInfo != null && !tableInfo.name().equals("")){
            tableName = tableInfo.name();
        }

        return tableName;
    }

    public static String getTableName(Object theObject){
        Class<?> theClass = theObject.getClass();
        return getTableName(theClass);
    }

    public static Uri getUri(Class<?> theClass){
        TableInfo tableInfo = theClass.getAnnotation(TableInfo.class);
        String tableName = tableInfo.name();
        String authority = tableInfo.authority();

        String url = "content://" + authority + (authority.equals("") ? "" : "/") + tableName;

        return Uri.parse(url);
    }

    public static Uri getUri(Object theObject){
        Class<?> theClass = theObject.getClass();
        return getUri(theClass);
    }
}
