/*
 * Reads and writes annotated objects through one SQLiteDatabase, using ClassParser to get table
 * names, column values and the primary-key where clause. Each operation has a plain form that runs
 * at once on the caller's thread. It also has a listener form that runs the plain form right away
 * and then posts a message to a handler on the main Looper. The listener is stored in a
 * SparseArray under a key carried in the message's arg1, and removed after its callback. The work
 * is done before the call returns, but the callback comes later on the main thread.
 * beginTransaction and endTransaction must be paired by the caller.
 */
package com.elremex.musicplayer.equalizer.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.elremex.musicplayer.equalizer.sqlite.annotation.ColumnInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * SQLite Data Accessor Object<br>
 * ClassParser를 사용해 주어진 객체를 테이블에 읽고 쓴다.<br>
 * 리스너를 받는 메소드는 작업 후 Handler를 통해 결과를 알린다.
 *
 */
public class DoodleSQLiteDAO {
    /**
     * 데이터베이스 작업이 완료되었을때 사용하는 결과 콜백 인터페이스
     */
    public static interface SQLiteDAOListener{
        public void onInsertDone();
        public void onDeleteDone();
        public void onUpdateDone();
        public void onDeleteAllDone();
        public <T> void onSelectAllDone(ArrayList<T> tArrayList);
    }

    /**
     * Lets a caller override only the callbacks it cares about, since all five default to doing
     * nothing.
     */
    public static abstract class SimpleSQLiteDAOListener implements SQLiteDAOListener{
        @Override
        public void onInsertDone() {}
        @Override
        public void onDeleteDone() {}
        @Override
        public void onUpdateDone() {}
        @Override
        public void onDeleteAllDone() {

        }
        @Override
        public <T> void onSelectAllDone(ArrayList<T> tArrayList) {

        }
    }

    /**
     * Values of Message.what, which handleMessage uses to choose the callback.
     */
    private static final int ON_SELECT_ALL_DONE     = 0;
    private static final int ON_DELETE_ALL_DONE     = 1;
    private static final int ON_INSERT_DONE         = 2;
    private static final int ON_UPDATE_DONE         = 3;
    private static final int ON_DELETE_DONE         = 4;

    private SQLiteDatabase mSQLiteDatabase;
    /**
     * Listeners waiting for a callback, keyed by the int each message carries in arg1.
     */
    private SparseArray<SQLiteDAOListener> mSQLiteDAOListeners;
    private ListenerHandler mListenerHandler;

    public DoodleSQLiteDAO(SQLiteDatabase sqLiteDatabase) {
        mSQLiteDatabase = sqLiteDatabase;
        mSQLiteDAOListeners = new SparseArray<>();
        // The handler runs on the main Looper, whatever thread builds this DAO, so every listener
        // callback runs on the main thread.
        mListenerHandler = new ListenerHandler();
    }

    /**
     * Must be followed by endTransaction on the same thread, or the transaction stays open.
     */
    public void beginTransaction(){
        mSQLiteDatabase.beginTransaction();
    }

    /**
     * 스레드 기반이 아니기 때문에 코드의 실행순서가 그대로 실행된다.
     */
    public void delete(Object object){
        try {
            String tableName = ClassParser.getTableName(object);
            // A primary key column "id" gives "id=?", with the key's string value as the argument.
            // A class without a primary key makes getPrimaryKey return null, and that exception is
            // caught here, so nothing is deleted.
            String whereClause = ClassParser.getPrimaryKey(ClassParser.getColumnInfos(object)).name() + "=?";
            String[] whereArgs = new String[]{ClassParser.getPrimaryKeyValue(object)};

            mSQLiteDatabase.delete(tableName, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * {@link #delete(Object)} 를 실행한 뒤 리스너에 결과를 알린다.
     */
    public void delete(final Object object, final SQLiteDAOListener sqLiteDAOListener){
        // Calling run() directly runs the body on the caller's thread, so the delete finishes
        // before this method returns.
        new Runnable(){
            @Override
            public void run() {
                // System.nanoTime cut to an int serves as the key that links this request's
                // message to its listener.
                int key = (int)System.nanoTime();
                // Stored before the message is sent, so the handler can find it when it runs.
                mSQLiteDAOListeners.append(key, sqLiteDAOListener);
                delete(object);

                Message listenerMessage = new Message();
                listenerMessage.what = ON_DELETE_DONE;
                listenerMessage.arg1 = key;

                // The message is queued, so the callback runs on the main thread only after the
                // current main-thread work finishes, even when this is called from the main
                // thread.
                mListenerHandler.sendMessage(listenerMessage);

            }
        }.run();
    }

    /**
     * 테이블의 모든 데이터 삭제<br>
     * 스레드 기반이 아니기 때문에 코드의 실행순서가 그대로 실행된다.
     */
    public void deleteAll(Class<?> theClass){
        try {
            String tableName = ClassParser.getTableName(theClass);
            // A null where clause deletes every row but keeps the table.
            mSQLiteDatabase.delete(tableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 테이블의 모든 데이터 삭제<br>
     * {@link #deleteAll(Class)} 를 실행한 뒤 리스너에 결과를 알린다.
     */
    public void deleteAll(final Class<?> theClass, final SQLiteDAOListener sqLiteDAOListener){
        new Runnable(){
            @Override
            public void run() {
                int key = (int)System.nanoTime();
                mSQLiteDAOListeners.append(key, sqLiteDAOListener);

                // Runs at once on this thread, before the completion message is queued.
                deleteAll(theClass);

                Message listenerMessage = new Message();
                listenerMessage.what = ON_DELETE_ALL_DONE;
                listenerMessage.arg1 = key;

                mListenerHandler.sendMessage(listenerMessage);

            }
        }.run();
    }

    /**
     * The transaction is marked successful before it ends, so every change made since
     * beginTransaction is committed. This DAO offers no way to roll back.
     */
    public void endTransaction(){
        mSQLiteDatabase.setTransactionSuccessful();
        mSQLiteDatabase.endTransaction();
    }

    /**
     * 스레드 기반이 아니기 때문에 코드의 실행순서가 그대로 실행된다.
     */
    public void insert(Object object){
        try {
            String tableName = ClassParser.getTableName(object);
            ContentValues values = ClassParser.getContentValues(object);

            // With CONFLICT_IGNORE, a row that breaks a constraint is not inserted and
            // insertWithOnConflict returns -1, so the check below skips the id update.
            long id = mSQLiteDatabase.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);

            if(object instanceof ID && id >= 0){
                ((ID)object).setId(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * {@link #insert(Object)} 를 실행한 뒤 리스너에 결과를 알린다.
     */
    public void insert(final Object object, final SQLiteDAOListener sqLiteDAOListener){
        new Runnable(){
            @Override
            public void run() {
                int key = (int)System.nanoTime();
                mSQLiteDAOListeners.append(key, sqLiteDAOListener);

                // Runs at once on this thread, before the completion message is queued.
                insert(object);

                Message listenerMessage = new Message();
                listenerMessage.what = ON_INSERT_DONE;
                listenerMessage.arg1 = key;

                mListenerHandler.sendMessage(listenerMessage);

            }
        }.run();
    }

    public <T> ArrayList<T> selectAll(Class<?> theClass){
        // Null selection and arguments read every row of the class's table.
        return selectAll(theClass, null, null);
    }

    /**
     * 테이블의 데이터를 읽어온다.<br>
     * 스레드 기반이 아니기 때문에 코드의 실행순서가 그대로 실행된다.
     */
    public <T> ArrayList<T> selectAll(Class<?> theClass, String selection, String[] selectionArgs){
        ArrayList<T> tArrayList = new ArrayList<>();
        String tableName = ClassParser.getTableName(theClass);
        ArrayList<ColumnInfo> columnInfos = ClassParser.getColumnInfos(theClass);
        Field[] fields = ClassParser.getAllFields(theClass);
        // Null columns select all columns. Each ? in selection is filled from selectionArgs in
        // order. The query runs outside the try, so an error here reaches the caller.
        Cursor cursor = mSQLiteDatabase.query(tableName, null, selection, selectionArgs, null, null, null);

        try {
            while(cursor.moveToNext()){
                try {
                    // Needs a no-arg constructor. A row whose object cannot be built or filled is
                    // printed and left out of the result.
                    T t = (T)theClass.newInstance();

                    for(ColumnInfo columnInfo : columnInfos){
                        // The column is found by the annotation's name exactly as given, without
                        // the field-name fallback that getColumnName uses.
                        int index = cursor.getColumnIndex(columnInfo.name());

                        // For each column, every field is scanned for the one whose annotation
                        // name matches, so each row costs columns times fields.
                        for(Field field : fields){
                            ColumnInfo fieldColumnInfo = ClassParser.getColumnInfo(field);

                            if (fieldColumnInfo == null || !fieldColumnInfo.name().equals(columnInfo.name())) {
                                continue;
                            }

                            field.setAccessible(true);
                            fieldColumnInfo.type().bindFromCursor(cursor, index, fieldColumnInfo, field, t);
                        }
                    }

                    tArrayList.add(t);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            // Closes the cursor in finally, so it is closed even when a row fails.
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

        return tArrayList;
    }

    /**
     * {@link #selectAll(Class)} 를 실행한 뒤 읽어온 데이터를 리스너에 전달한다.
     */
    public void selectAll(final Class<?> theClass, final SQLiteDAOListener sqLiteDAOListener){
        new Runnable(){
            @Override
            public void run() {
                int key = (int)System.nanoTime();
                mSQLiteDAOListeners.append(key, sqLiteDAOListener);
                // Runs the read on this thread at once. The finished list travels to the callback
                // in the message's obj.
                ArrayList<?> tArrayList = selectAll(theClass);

                Message message = new Message();
                message.what = ON_SELECT_ALL_DONE;
                message.arg1 = key;
                message.obj = tArrayList;

                mListenerHandler.sendMessage(message);
            }
        }.run();
    }

    /**
     * 스레드 기반이 아니기 때문에 코드의 실행순서가 그대로 실행된다.
     */
    public void update(Object object){
        try {
            String tableName = ClassParser.getTableName(object);
            ColumnInfo primaryKeyColumnInfo = ClassParser.getPrimaryKey(ClassParser.getColumnInfos(object));
            ContentValues values = ClassParser.getContentValues(object);
            // The row is found by its primary key, and since getContentValues leaves the key out,
            // only the other columns change.
            String selection = primaryKeyColumnInfo.name() + "=?";
            String[] selectionArgs = new String[]{ClassParser.getPrimaryKeyValue(object)};

            mSQLiteDatabase.update(tableName, values, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * {@link #update(Object)} 를 실행한 뒤 리스너에 결과를 알린다.
     */
    public void update(final Object object, final SQLiteDAOListener sqLiteDAOListener){
        new Runnable(){
            @Override
            public void run() {
                int key = (int)System.nanoTime();
                mSQLiteDAOListeners.append(key, sqLiteDAOListener);

                // Runs at once on this thread, before the completion message is queued.
                update(object);

                Message listenerMessage = new Message();
                listenerMessage.what = ON_UPDATE_DONE;
                listenerMessage.arg1 = key;

                mListenerHandler.sendMessage(listenerMessage);

            }
        }.run();
    }

    /**
     * Runs on the main Looper. A key with no stored listener gets no callback.
     */
    private class ListenerHandler extends Handler{
        ListenerHandler() {
            // Binding to the main Looper makes every listener callback run on the main thread,
            // whichever thread built this DAO.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int listenerKey = msg.arg1;
            SQLiteDAOListener sqLiteDAOListener = mSQLiteDAOListeners.get(listenerKey);

            // A missing listener means no callback, and the message is then ignored.
            if(sqLiteDAOListener == null){
                return;
            }

            switch(msg.what){
                case ON_DELETE_DONE:
                    sqLiteDAOListener.onDeleteDone();
                    break;
                case ON_DELETE_ALL_DONE:
                    sqLiteDAOListener.onDeleteAllDone();
                    break;
                case ON_INSERT_DONE:
                    sqLiteDAOListener.onInsertDone();
                    break;
                case ON_SELECT_ALL_DONE:
                    sqLiteDAOListener.onSelectAllDone((ArrayList<?>) msg.obj);
                    break;
                case ON_UPDATE_DONE:
                    sqLiteDAOListener.onUpdateDone();
                    break;
            }

            // Removed after dispatch, even for an unknown what, so each listener is called at most
            // once.
            mSQLiteDAOListeners.remove(listenerKey);
        }
    }
}
