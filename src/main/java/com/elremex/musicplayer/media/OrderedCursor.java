/*
 * Wraps a cursor and exposes its rows in the order of a list of ids, dropping rows whose id is not
 * listed. The constructor maps each id to its row once. onMove then maps a position in this cursor
 * to a row in the wrapped cursor, and every getter reads from the wrapped cursor at that row.
 * Closing this cursor closes the wrapped one.
 */
package com.elremex.musicplayer.media;

import android.database.AbstractCursor;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Presents the rows of a cursor in the order of a given list of ids.
 */
public class OrderedCursor extends AbstractCursor {
    private final Cursor cursor;
    /**
     * positions[i] is the wrapped-cursor row shown at position i.
     */
    private ArrayList<Integer> positions;
    private ArrayList<Object> extras;
    /**
     * Maps each id to its wrapped row; if an id repeats, the last row wins.
     */
    private HashMap<Long, Integer> positionById;

    public OrderedCursor(Cursor cursor, List<Long> order, String idColumnName, List<? extends Object> extras) {
        if (cursor == null) {
            throw new IllegalArgumentException("Non-null cursor is needed");
        }

        this.cursor = cursor;
        buildPositions(order, idColumnName, extras);
    }

    private ArrayList<Long> buildPositions(List<Long> order, String idColumnName, List<? extends Object> extras) {
        ArrayList<Long> notInCursor = new ArrayList<>();
        this.positions = new ArrayList<>(cursor.getCount());
        this.extras = new ArrayList<>();
        this.positionById = new HashMap<>(cursor.getCount());
        int idColumnIndex = cursor.getColumnIndex(idColumnName);
        // An empty wrapped cursor leaves positions empty, so getCount returns 0.
        if (cursor.moveToFirst()) {
            do {
                positionById.put(cursor.getLong(idColumnIndex), cursor.getPosition());
            } while (cursor.moveToNext());

            // With a null order, no positions are added and the cursor reports zero rows.
            if (order != null) {
                for (int i = 0; i < order.size(); i++) {
                    long id = order.get(i);
                    // Removing the id after use means a repeated id in order is taken only once,
                    // and ids not in the cursor are skipped. Example: rows with ids 5, 9, 2 and an
                    // order of 2, 7, 5, 2 give positions [2, 0] and a count of 2.
                    if (positionById.containsKey(id)) {
                        positions.add(positionById.get(id));
                        positionById.remove(id);
                        if (extras != null) {
                            // Extras are read by index in order, so extras must be at least as
                            // long as order.
                            this.extras.add(extras.get(i));
                        }
                    } else {
                        notInCursor.add(id);
                    }
                }
            }
            // Rewinds the wrapped cursor after the scan.
            cursor.moveToFirst();
        }

        return notInCursor;
    }

    @Override
    public void close() {
        cursor.close();
        super.close();
    }

    @Override
    public String[] getColumnNames() {
        return cursor.getColumnNames();
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public double getDouble(int column) {
        return cursor.getDouble(column);
    }

    @Override
    public float getFloat(int column) {
        return cursor.getFloat(column);
    }

    @Override
    public int getInt(int column) {
        return cursor.getInt(column);
    }

    @Override
    public long getLong(int column) {
        return cursor.getLong(column);
    }

    @Override
    public short getShort(int column) {
        return cursor.getShort(column);
    }

    @Override
    public String getString(int column) {
        return cursor.getString(column);
    }

    @Override
    public boolean isNull(int column) {
        return cursor.isNull(column);
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        // Rejects positions outside this cursor's range; otherwise it moves the wrapped cursor to
        // the mapped row.
        if (newPosition < 0 || newPosition >= getCount())
            return false;

        cursor.moveToPosition(positions.get(newPosition));
        return true;
    }
}
