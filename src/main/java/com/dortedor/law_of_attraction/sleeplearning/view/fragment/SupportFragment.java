/*
 * Shows the support screen: an inner adapter builds a two-row list, and tapping a row starts an
 * intent. Row 0 opens a chooser to send an email about the app with a subject and HTML body from
 * string resources. Row 1 opens the store link from a string resource. If no installed app can
 * handle either intent, a toast is shown instead.
 */
package com.dortedor.law_of_attraction.sleeplearning.view.fragment;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortedor.law_of_attraction.sleeplearning.R;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SupportFragment extends Fragment {
    private ListView SupportListView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout is not attached here and the fragment manager
        // adds it.
        return inflater.inflate(R.layout.fragment_support, null);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The action bar API exists only from Honeycomb on, so older devices keep their default
        // title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActivity().getActionBar().setTitle(getString(R.string.support));
        }
        initView(view);
    }

    private void initView(View view) {
        this.SupportListView = (ListView) view.findViewById(R.id.lvSupport);
        this.SupportListView.setAdapter(new SupportAdapter(getActivity()));
        this.SupportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                Intent i;
                // Positions follow the order in which SupportAdapter adds its rows: 0 is email, 1
                // is review, and any other position does nothing.
                switch (position) {
                    case 0:
                        i = new Intent(Intent.ACTION_SEND);
                        i.setType("message/html");
                        i.putExtra(Intent.EXTRA_SUBJECT, SupportFragment.this.getString(R.string.friend_mail_sub));
                        // The body string resource is parsed as HTML and sent as styled text.
                        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(SupportFragment.this.getString(R.string.friend_mail_body)));
                        try {
                            // Wrapping the intent in a chooser lets the user pick an app; if none
                            // can handle it the exception is caught and a toast explains why.
                            SupportFragment.this.getActivity().startActivity(Intent.createChooser(i, "Send mail via..."));
                            return;
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(SupportFragment.this.getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    case 1:
                        // Opens the store link; as in the email case, a toast is shown if no app can handle it.
                        Intent rateUs = new Intent(Intent.ACTION_VIEW, Uri.parse(SupportFragment.this.getString(R.string.playstore_link)));
                        try {
                            SupportFragment.this.startActivity(rateUs);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(SupportFragment.this.getActivity(), "There is no app to open the store.", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * Keeps its own fixed list of two rows and overrides getCount and getItem to use it; the
     * superclass gets resource 0 because getView inflates each row itself.
     */
    class SupportAdapter extends ArrayAdapter<SupportDetails> {
        ArrayList<SupportDetails> items = new ArrayList<SupportDetails>();
        Context context;

        public SupportAdapter(Context context) {
            super(context, 0);
            this.context = context;
            this.items.add(new SupportDetails(R.drawable.telll_friend, SupportFragment.this.getString(R.string.email_a_friend)));
            this.items.add(new SupportDetails(R.drawable.like, SupportFragment.this.getString(R.string.leave_a_review)));
        }

        public int getCount() {
            return this.items.size();
        }

        public SupportDetails getItem(int position) {
            return this.items.get(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Reuses the recycled row when there is one, and otherwise inflates a new row against
            // the parent without attaching it.
            if (row == null) {
                row = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.support_list_item, parent, false);
            }
            ((ImageView) row.findViewById(R.id.ivIconSupport)).setImageResource(this.items.get(position).ImageId);
            ((TextView) row.findViewById(R.id.tvNameSupport)).setText(this.items.get(position).title);
            return row;
        }
    }

    /**
     * Row model pairing a drawable resource id with its label text.
     */
    class SupportDetails {
        int ImageId;
        String title;

        public SupportDetails(int ImageId, String title) {
            this.ImageId = ImageId;
            this.title = title;
        }
    }
}
