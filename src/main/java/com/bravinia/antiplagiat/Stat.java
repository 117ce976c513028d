/*
 * Sends a page hit: the setters store the page and the screen size in static fields, and FetchItem
 * GETs page?size=size off the main thread.
 */
package com.bravinia.antiplagiat;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

// статистика посещений: страница и размер экрана
public class Stat {
    private static String sSize;
    private static String sPage;

    public void setSize(String size) {
        sSize = size;
    }

    public void setPage(String page) {
        sPage = page;
    }

    public static class FetchItem extends AsyncTask<Void, Void, Void> {
        /**
         * Read when the task is built, so both setters must be called before the task is created;
         * a null value becomes the text null in the URL.
         */
        private final String mUrl = sPage + "?size=" + sSize;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                new UrlGet().getUrlString(mUrl);
            } catch (IOException ioe) {
                Log.e(MainFragment.TAG, "Ошибка статистики: ", ioe);
            }
            return null;
        }
    }
}
