/*
 * Checks the support screen reached through btnSupport: the action bar title change, its two rows,
 * and the intents those rows start. tap opens support, clicks a row and returns the next intent
 * Robolectric recorded as started.
 */
package com.dortedor.law_of_attraction.sleeplearning;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.widget.ListView;

import com.dortedor.law_of_attraction.sleeplearning.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class SupportFragmentTest extends AppTestBase {

    private ListView openSupport(MainActivity activity) {
        activity.findViewById(R.id.btnSupport).performClick();
        // Runs the pending fragment transaction so lvSupport exists when it is looked up.
        idle();
        return (ListView) activity.findViewById(R.id.lvSupport);
    }

    private Intent tap(MainActivity activity, int position) {
        ListView list = openSupport(activity);
        // The position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensOnStoreAndSwitchesToSupport() {
        MainActivity activity = start();
        assertEquals("Store", activity.getActionBar().getTitle());
        openSupport(activity);
        assertEquals("Support", activity.getActionBar().getTitle());
    }

    @Test
    public void supportShowsTwoRows() {
        ListView list = openSupport(start());
        assertEquals(Arrays.asList(app.getString(R.string.email_a_friend), app.getString(R.string.leave_a_review)),
                rows(list, R.id.tvNameSupport));
    }

    @Test
    public void emailAFriendOffersAChooserOfSendIntents() {
        Intent chooser = tap(start(), 0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.friend_mail_sub), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is HTML in the string resource, so both sides are compared after Html.fromHtml
        // converts it to text.
        assertEquals(Html.fromHtml(app.getString(R.string.friend_mail_body)).toString(),
                send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void leaveAReviewViewsTheStoreLink() {
        Intent view = tap(start(), 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.getString(R.string.playstore_link), view.getDataString());
    }

    @Test
    public void leaveAReviewWithNoStoreAppShowsAToast() {
        // checkActivities makes startActivity throw ActivityNotFoundException when no activity
        // resolves the intent, which the app answers with a toast.
        shadowOf(app).checkActivities(true);
        tap(start(), 1);
        assertEquals("There is no app to open the store.", ShadowToast.getTextOfLatestToast());
    }
}
