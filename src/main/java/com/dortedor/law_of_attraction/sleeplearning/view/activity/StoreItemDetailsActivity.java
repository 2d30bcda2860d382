/*
 * Reads an item's name, _id, audio file name and purchased and downloaded flags from the launching
 * intent, shows them, and offers a download button. downLoad runs DownLoadMusicFromUrl; on success
 * the listener writes the downloaded flag and status text to the table and refreshes the state
 * line, while a failure only shows a toast and changes nothing.
 */
package com.dortedor.law_of_attraction.sleeplearning.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dortedor.law_of_attraction.sleeplearning.R;
import com.dortedor.law_of_attraction.sleeplearning.api.DownLoadMusicFromUrl;
import com.dortedor.law_of_attraction.sleeplearning.database.DbModel;
import com.dortedor.law_of_attraction.sleeplearning.listener.DownLoadCompleteListener;
import com.dortedor.law_of_attraction.sleeplearning.utils.Constatnts;
import com.dortedor.law_of_attraction.sleeplearning.utils.SLSURLEncoder;
import com.dortedor.law_of_attraction.sleeplearning.utils.Utils;

/**
 * Shows a store item with its state; a purchased item that is not downloaded yet can be downloaded here.
 */
public class StoreItemDetailsActivity extends Activity implements Constatnts {
    private int id;
    private String name;
    private String audio;
    private boolean purchased;
    private boolean downloaded;
    private View downloadButton;

    public static String encode(String fileName) {
        return SLSURLEncoder.encode(fileName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_item_details);
        name = getIntent().getStringExtra("name");
        // Missing int extras default to 0: id 0 matches no row, since AUTOINCREMENT ids start at
        // 1, and 0 flags read as not purchased and not downloaded.
        id = getIntent().getIntExtra("_id", 0);
        audio = getIntent().getStringExtra("audio");
        purchased = getIntent().getIntExtra("purchased", 0) == 1;
        downloaded = getIntent().getIntExtra("downloaded", 0) == 1;
        ((TextView) findViewById(R.id.tvNameDetails)).setText(name);
        downloadButton = findViewById(R.id.btnDownload);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downLoad();
            }
        });
        showState();
    }

    private void showState() {
        ((TextView) findViewById(R.id.tvStateDetails)).setText(
                getString(purchased ? R.string.purchased : R.string.not_purchased) + ", "
                        + getString(downloaded ? R.string.downloaded : R.string.not_downloaded));
        // The button shows only for a purchased item that is not yet downloaded, so a finished
        // download hides it.
        downloadButton.setVisibility(purchased && !downloaded ? View.VISIBLE : View.GONE);
    }

    private void downLoad() {
        // The URL is download_url plus the encoded audio name, e.g. Attract Love.mp3 becomes
        // Attract%20Love.mp3; the file is saved as DIR plus the name with .sls, e.g. Attract
        // Love.sls.
        new DownLoadMusicFromUrl(this, getString(R.string.download_url) + encode(audio), DIR, name + ".sls",
                new DownLoadCompleteListener() {
                    @Override
                    public void onError() {
                        Utils.showToast(StoreItemDetailsActivity.this, getString(R.string.download_failed));
                    }

                    @Override
                    public void onDownloadComplete() {
                        DbModel dbModel = new DbModel(StoreItemDetailsActivity.this);
                        dbModel.open();
                        dbModel.updateDownLoadInfo(id, 1);
                        // The price column also carries status text, so the store list shows
                        // Downloaded for this row instead of a price.
                        dbModel.updatePriceInfo(id, getString(R.string.downloaded));
                        dbModel.close();
                        downloaded = true;
                        showState();
                    }
                }).execute();
    }
}
