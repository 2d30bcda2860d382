/*
 * Outcome callbacks of DownLoadMusicFromUrl, which calls exactly one of them per finished
 * download.
 */
package com.dortedor.law_of_attraction.sleeplearning.listener;

public interface DownLoadCompleteListener {
    void onError();

    void onDownloadComplete();
}
