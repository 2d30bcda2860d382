package com.dortedor.law_of_attraction.sleeplearning.utils;

import android.os.Environment;

/**
 * Computed once, when the interface is first initialized. It ends in "/" because callers append
 * file names directly.
 */
public interface Constatnts {
    /**
     * Folder on external storage where the downloaded audio is kept.
     */
    String DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SleepLearning/";
}
