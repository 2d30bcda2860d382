/*
 * Single activity that swaps the store and support fragments into R.id.container, driven by two
 * buttons.
 */
package com.dortedor.law_of_attraction.sleeplearning.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dortedor.law_of_attraction.sleeplearning.R;
import com.dortedor.law_of_attraction.sleeplearning.view.fragment.StoreFragment;
import com.dortedor.law_of_attraction.sleeplearning.view.fragment.SupportFragment;

/**
 * Hosts the store and support screens; it opens on the store.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnStore).setOnClickListener(this);
        findViewById(R.id.btnSupport).setOnClickListener(this);
        // On recreation the fragment manager restores the fragment that was shown, so a new store
        // fragment is added only on first start.
        if (savedInstanceState == null) {
            show(new StoreFragment());
        }
    }

    @Override
    public void onClick(View v) {
        // Only btnStore and btnSupport use this listener, so any click but btnSupport shows a
        // fresh StoreFragment in place of the current one.
        show(v.getId() == R.id.btnSupport ? new SupportFragment() : new StoreFragment());
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
