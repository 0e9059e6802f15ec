/*
 * Logs messages under one tag and, when asked, appends each distinct resource URL under a fixed
 * prefix to a text list on external storage, one quoted entry per line. A static map shared by all
 * calls remembers which URLs were recorded and decides when the list file is reset.
 */
package ren.yale.android.cachewebviewlib;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

class CacheWebViewLog {


    private static final String TAG = "CacheWebView";
    private static final String urlPrefix = "http://cdn.game.example/h5/";
    private static final HashMap<String, Boolean> map = new HashMap<>();

    public static void d(String msg) {

        Log.i(TAG, msg);

    }


    /**
     * Logs only when isLog is true.
     */
    public static void d(String msg, boolean isLog) {
        if (isLog) {
            d(msg);
        }
    }

    public static void write(String url, boolean save) {
        if (!save) {
            return;
        }
        try {
            String path = Environment.getExternalStorageDirectory() + "/msc";

            d(path);
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            path = path + File.separator + "resList.txt";
            // start a fresh list on the first write of this process
            if (map.isEmpty()) {
                // The map stays empty until a URL passes the filters below, so every call before
                // then deletes the file again.
                File temp = new File(path);
                if (temp.exists()) {
                    temp.delete();
                }
            }


            // Only URLs that start with the prefix, are not yet recorded and contain "res/" are
            // kept.
            if (!url.startsWith(urlPrefix)) {
                return;
            }
            if (map.containsKey(url)) {
                return;
            }
            if (!url.contains("res/")) {
                return;
            }

            map.put(url, true);
            // The entry is written relative to the prefix, so prefix + "res/a.png" becomes
            // "res/a.png", on its own line.
            url = url.substring(urlPrefix.length());


            FileWriter fileWriter = new FileWriter(path, true);
            fileWriter.write("\"" + url + "\",");
            fileWriter.write(System.getProperty("line.separator"));
            fileWriter.close();


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after a write or a caught exception, never after the early returns; it logs
        // the shortened URL when it was written.
        Log.i(TAG, url);
    }

}
