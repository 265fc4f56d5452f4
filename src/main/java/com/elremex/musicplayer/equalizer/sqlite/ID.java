package com.elremex.musicplayer.equalizer.sqlite;

/**
 * Implemented by row classes whose row id DoodleSQLiteDAO.insert writes back.
 */
public interface ID {
    void setId(long id);
}
