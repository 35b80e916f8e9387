/*
 * Drives MainActivity through its menu, table adapters, search, downloads and billing. The checks
 * cover what a user would meet: adapter types, row counts, row texts, button backgrounds, toasts,
 * started intents and stored values. Rows are built fresh from the adapter rather than read from
 * the screen, so each check sees the adapter's current data.
 */
package com.belbelio.edu.eslconversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.belbelio.edu.eslconversation.adapter.ItemAdapter;
import com.belbelio.edu.eslconversation.adapter.MainAdapter;
import com.belbelio.edu.eslconversation.adapter.MenuAdapter;
import com.belbelio.edu.eslconversation.billing.InAppBillingManager;
import com.belbelio.edu.eslconversation.database.DatabaseIO;
import com.belbelio.edu.eslconversation.util.FileUtils;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ActivityTestBase {

    /**
     * A null convertView makes the adapter inflate a new row, so each call reflects the adapter's
     * state at that moment.
     */
    private View row(int position) {
        return listView.getAdapter().getView(position, null, listView);
    }

    /**
     * Returns the drawable resource that a view's background was made from; the tests tell the
     * favorite, download and delete states apart by it.
     */
    private int background(View row, int id) {
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void menuOpensTablesAndActions() {
        assertTrue(listView.getAdapter() instanceof MenuAdapter);
        // 29 is the length of R.array.menu_rows, sections included. A change to that array must
        // update this count and every tapped position below.
        assertEquals(29, listView.getCount());
        assertEquals("Daily conversations", ((TextView) row(1).findViewById(R.id.title)).getText().toString());

        // Position 4 holds the key of table 2, whose first row favoriteButtonFlipsTheStoredFlag
        // also uses.
        tap(4);
        assertTrue(listView.getAdapter() instanceof ItemAdapter);
        assertEquals("Break the ice", ((TextView) row(0).findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search).getVisibility());
        activity.onBackPressed();
        assertTrue(listView.getAdapter() instanceof MenuAdapter);

        // Position 1 opens table 0, a conversation table, so MainAdapter is used.
        tap(1);
        assertTrue(listView.getAdapter() instanceof MainAdapter);
        activity.onBackPressed();
        // Positions 21 and 23 are the rate and feedback rows; getNextStartedActivity returns their
        // intents in the order they were started.
        tap(21);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.rate_url), rate.getDataString());
        tap(23);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void favoriteButtonFlipsTheStoredFlag() throws Exception {
        tap(4);
        // A first click stores "1" and shows the favorited background; a second click stores "0",
        // so the button flips the flag rather than setting it.
        row(0).findViewById(R.id.favoriteButton).performClick();
        assertEquals("1", DatabaseIO.database(activity).getItems(2).get(0).getString("favorite"));
        assertEquals(R.drawable.btn_favorited_selector, background(row(0), R.id.favoriteButton));
        row(0).findViewById(R.id.favoriteButton).performClick();
        assertEquals("0", DatabaseIO.database(activity).getItems(2).get(0).getString("favorite"));

        activity.onBackPressed();
        tap(1);
        // Clicking in table 0 changes only table 0, since row 1 of table 1 keeps "0", so the
        // adapter's table index selects the table written.
        row(1).findViewById(R.id.favoriteButton).performClick();
        assertEquals("1", DatabaseIO.database(activity).getItems(0).get(1).getString("favorite"));
        assertEquals("0", DatabaseIO.database(activity).getItems(1).get(1).getString("favorite"));
    }

    @Test
    public void searchFiltersTheShownTable() {
        tap(1);
        EditText search = activity.findViewById(R.id.search);
        // Upper case still finds "Ordering coffee", so matching ignores case. Clearing the text
        // brings back all three rows of table 0.
        search.setText("COFFEE");
        assertEquals(1, listView.getCount());
        assertEquals("Ordering coffee", ((TextView) row(0).findViewById(R.id.title)).getText().toString());
        search.setText("");
        assertEquals(3, listView.getCount());
    }

    @Test
    public void avatarSpeaksTheTitleOnceTheEngineIsReady() {
        tap(4);
        // Speech asked for before onInit is held. Nothing is spoken until the engine reports
        // SUCCESS, and then the tapped row's title is said.
        row(1).findViewById(R.id.avatar).performClick();
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertNull(engine.getLastSpokenText());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Piece of cake", engine.getLastSpokenText());
    }

    @Test
    public void scrollingHidesAndShowsTheSearchField() {
        tap(13);
        View search = activity.findViewById(R.id.search);
        AbsListView.OnScrollListener scroll = shadowOf(listView).getOnScrollListener();
        // A larger first visible position reaches onScrollUp and hides the field; going back to 0
        // reaches onScrollDown and shows it again.
        scroll.onScroll(listView, 1, 1, 2);
        assertEquals(View.GONE, search.getVisibility());
        scroll.onScroll(listView, 0, 1, 2);
        assertEquals(View.VISIBLE, search.getVisibility());
    }

    /** Taps the download button of the first daily conversation; returns the download's id. */
    private long download() {
        // Makes any AsyncTask run at once on the calling thread, so the enqueue is done by the
        // time performClick returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        tap(1);
        View button = row(0).findViewById(R.id.downloadButton);
        assertEquals(R.drawable.btn_download_selector, background(row(0), R.id.downloadButton));
        button.performClick();
        // The button hides once the click is handled, and exactly one request is queued.
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(1, downloads().getRequestCount());
        return 0; // Robolectric's DownloadManager numbers downloads from 0

    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void downloadButtonEnqueuesTheAudioIntoTheAppFolder() {
        long id = download();
        // The request must fetch the row's audio url and save it under its last path segment in
        // FileUtils.getFileDir.
        DownloadManager.Request request = downloads().getRequest(id);
        assertEquals("https://audio.example.com/daily/neighbour.mp3", shadowOf(request).getUri().toString());
        assertEquals(new File(FileUtils.getFileDir(activity), "neighbour.mp3").getPath(),
                shadowOf(request).getDestination().getPath());
    }

    @Test
    public void finishedDownloadTurnsTheRowToDelete() throws Exception {
        long id = download();
        boolean[] refreshed = {false};
        listView.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });
        // The file is made by hand, the request is marked successful, and the system broadcast is
        // sent with its id. The receiver then refreshes the adapter, and the rebuilt row finds the
        // file and shows the delete background.
        File file = new File(FileUtils.getFileDir(activity), "neighbour.mp3");
        assertTrue(file.createNewFile());
        shadowOf(downloads().getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        assertTrue(refreshed[0]);
        assertEquals(R.drawable.ic_delete_selector, background(row(0), R.id.downloadButton));

    }

    @Test
    public void recycledRowHidesTheButtonForAConversationWithoutAudio() {
        tap(1);
        // Row 0 has audio, so its view shows the button. Reusing that view for a row whose audio
        // key was removed must hide the button, since a recycled view otherwise keeps its old
        // visibility.
        View recycled = row(0);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.downloadButton).getVisibility());
        ((MainAdapter) listView.getAdapter()).getItem(1).remove("audio");
        listView.getAdapter().getView(1, recycled, listView);
        assertEquals(View.GONE, recycled.findViewById(R.id.downloadButton).getVisibility());
    }

    @Test
    public void deleteButtonAsksThenDeletesTheAudio() throws Exception {
        // The file for row 1's audio exists before the table opens, so that row shows the delete
        // button, and clicking it asks first.
        File file = new File(FileUtils.getFileDir(activity), "coffee.mp3");
        assertTrue(file.createNewFile());
        tap(1);
        row(1).findViewById(R.id.downloadButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Cancel leaves the file; OK deletes it, and the row returns to the download background.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(file.exists());

        row(1).findViewById(R.id.downloadButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file.exists());
        assertEquals(R.drawable.btn_download_selector, background(row(1), R.id.downloadButton));
    }

    /** Hands the billing manager a store answer holding one purchase; returns the stored flag. */
    private boolean purchaseUpdated(String purchaseJson) throws Exception {
        // Calls the purchase callback directly, as the billing library would, with response OK;
        // the empty string is the purchase's signature.
        InAppBillingManager.getInstance(activity.getApplication()).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase(purchaseJson, "")));
        // The flag is stored in the default preferences under the package name as key.
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("com.belbelio.edu.eslconversation", false);
    }

    @Test
    public void purchaseAnswersUnpaidUntilAPurchaseArrives() throws Exception {
        // Position 26 is the purchase row. Tapping it starts no activity and stores no flag, so
        // the unpaid state is the flag's absence.
        tap(26);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .contains("com.belbelio.edu.eslconversation"));

        // An acknowledged purchase sets the flag and shows the success toast; a later pending one
        // clears it and shows the failure toast.
        assertTrue(purchaseUpdated("{\"purchaseState\":1,\"acknowledged\":true}"));
        assertEquals(activity.getString(R.string.purchase_success), ShadowToast.getTextOfLatestToast());
        // A pending purchase (state 4) is not paid.
        assertFalse(purchaseUpdated("{\"purchaseState\":4}"));
        assertEquals(activity.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
    }
}
