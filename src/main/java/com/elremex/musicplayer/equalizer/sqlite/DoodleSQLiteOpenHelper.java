/*
 * Creates database tables from the classes that a subclass returns from getClassesToTables, one
 * table per class, through ClassParser. onUpgrade drops each of those tables and builds them
 * again, so stored rows are lost on any version change.
 */
package com.elremex.musicplayer.equalizer.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * 스키마 생성 기능을 제공하는 추상 클래스이다.<br>
 * 클라이언트에서는 getClassesToTables 메소드를 오버라이드하여 추가할 클래스들을 반환한다.<br>
 *
 */
public abstract class DoodleSQLiteOpenHelper extends SQLiteOpenHelper {

    public DoodleSQLiteOpenHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, factory, version);
    }

    /**
     * Lists the classes whose tables should exist. onUpgrade uses the same list to choose what to
     * drop, so a class removed from the list keeps its old table.
     */
    public abstract Class<?>[] getClassesToTables();

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Class<?>[] classes = getClassesToTables();

        for(int i = 0; i < classes.length; i ++){
            ClassParser.generateTable(sqLiteDatabase, classes[i]);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Equal versions leave the tables and their rows alone.
        if(oldVersion == newVersion){
            return;
        }

        Class<?>[] classes = getClassesToTables();

        for(int i = 0; i < classes.length; i ++){
            ClassParser.deleteTable(sqLiteDatabase, classes[i]);
        }
        // Builds the dropped tables again from the current field annotations, all of them empty.
        onCreate(sqLiteDatabase);
    }
}
