/*
 * Calls the subclass's onRefresh whenever its handler receives message code 8000, once
 * registerMessageHandler has handed that handler to the MainActivity singleton. It also re-applies
 * the app theme with the app tag on every resume, so subclasses that override onResume should call
 * super.
 */
package com.elremex.musicplayer.fragments;

import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.elremex.musicplayer.activities.MainActivity;
import com.elremex.musicplayer.prefs.AppInfo;

import com.afollestad.appthemeengine.ATE;

public abstract class HandlerFragment extends Fragment {

    protected abstract void onRefresh();

    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 8000:
                    onRefresh();
                    break;
            }
        }
    };


    public void registerMessageHandler() {
        MainActivity.getInstance().setExternalHandler(handler);
    }

    @Override
    public void onResume() {
        super.onResume();
        ATE.apply(this, AppInfo.getAppTag());
    }

}
