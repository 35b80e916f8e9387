/*
 * Builds the menu from a string array resource and swaps the one ListView's adapter between that
 * menu and a table's adapter. Which adapter is set is the state every handler checks. A menu tap
 * dispatches on the row's key: named keys start an outside activity, a timer dialog or a purchase,
 * and any other key is parsed as a table index and loaded from DatabaseIO. Text in the search
 * field goes to the shown table adapter's filter, and scroll direction hides or shows the field. A
 * download receiver lives from onCreate to onDestroy, and the billing manager follows the
 * activity's lifecycle.
 */
package com.belbelio.edu.eslconversation;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.belbelio.edu.eslconversation.adapter.ItemAdapter;
import com.belbelio.edu.eslconversation.adapter.MainAdapter;
import com.belbelio.edu.eslconversation.adapter.MenuAdapter;
import com.belbelio.edu.eslconversation.billing.InAppBillingManager;
import com.belbelio.edu.eslconversation.common.EntryItem;
import com.belbelio.edu.eslconversation.common.Item;
import com.belbelio.edu.eslconversation.common.SectionItem;
import com.belbelio.edu.eslconversation.database.DatabaseIO;
import com.belbelio.edu.eslconversation.dialog.CountdownDialog;
import com.belbelio.edu.eslconversation.dialog.SleepTimerDialog;
import com.belbelio.edu.eslconversation.download.DownloadReceiver;
import com.belbelio.edu.eslconversation.listener.CallbackListener;
import com.belbelio.edu.eslconversation.listener.LVScrollListener;
import com.belbelio.edu.eslconversation.timer.TimerManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The start: the menu, and in the same list the table that a menu entry opens, with a search field
 * above it. Back returns from a table to the menu.
 */
public class MainActivity extends FragmentActivity implements AdapterView.OnItemClickListener,
        LVScrollListener.OnScrollListener, TextWatcher {

    private ListView listView;
    private EditText searchView;
    // The rows of R.array.menu_rows, split at "|": the key, the title and the subtitle if any.
    private final ArrayList<String[]> menuRows = new ArrayList<String[]>();
    /**
     * Kept so that every handler can tell by identity whether the menu is the adapter shown.
     */
    private MenuAdapter menuAdapter;
    private DownloadReceiver downloadReceiver;
    private InAppBillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        listView = (ListView) findViewById(R.id.list);
        searchView = (EditText) findViewById(R.id.search);

        // Each row's parts go into menuRows at the same index as its item, so a list position maps
        // back to the row's key in onItemClick. Every row needs at least a key and a title, since
        // parts[1] is read unconditionally.
        ArrayList<Item> items = new ArrayList<Item>();
        for (String row : getResources().getStringArray(R.array.menu_rows)) {
            String[] parts = row.split("\\|");
            menuRows.add(parts);
            // Only the key "section" makes a header; every other key, whether a table index or an
            // action, makes an entry.
            items.add(parts[0].equals("section") ? new SectionItem(parts[1])
                    : new EntryItem(parts[1], parts.length > 2 ? parts[2] : null));
        }
        menuAdapter = new MenuAdapter(this, items);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(this);
        // LVScrollListener reports the scroll direction back through onScrollUp and onScrollDown.
        listView.setOnScrollListener(new LVScrollListener(this));
        searchView.addTextChangedListener(this);

        downloadReceiver = new DownloadReceiver(new CallbackListener.DownloadCallback() {
            // Downloads start from MainAdapter's button; the receiver reports only how they end.
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
                // Rebinding turns the downloaded row's button to delete.
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onError() {
                Toast.makeText(MainActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
            }
        });
        // Registered here and unregistered in onDestroy, so the receiver and its callback live
        // exactly as long as this activity.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        billingManager = InAppBillingManager.getInstance(getApplication());
        billingManager.setCallbackListenner(new CallbackListener.BillingCallbackListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(MainActivity.this, R.string.purchase_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
                Toast.makeText(MainActivity.this, R.string.purchase_failed, Toast.LENGTH_SHORT).show();
            }
        });
        // As a lifecycle observer, the billing manager receives this activity's lifecycle events
        // with no explicit calls here.
        getLifecycle().addObserver(billingManager);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only when the menu is shown; from a table it hides the search
        // field and puts the menu back.
        if (listView.getAdapter() == menuAdapter) {
            super.onBackPressed();
        } else {
            searchView.setVisibility(View.GONE);
            listView.setAdapter(menuAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions index menuRows only while the menu is shown, so taps on table rows are ignored
        // here.
        if (listView.getAdapter() != menuAdapter) {
            return;
        }
        switch (menuRows.get(position)[0]) {
            case "rate":
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rate_url))));
                break;
            case "more":
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_apps_url))));
                break;
            case "feedback":
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)));
                break;
            case "timer":
                // A timer that is set and has not yet run out is shown counting down.
                if (TimerManager.get(this).getScheduledTime() > System.currentTimeMillis()) {
                    new CountdownDialog().show(getSupportFragmentManager(), "timer");
                } else {
                    SleepTimerDialog.getInstance().show(getSupportFragmentManager(), "timer");
                }
                break;
            case "purchase":
                billingManager.purchase(this);
                break;
            default:
                // Any key not named above must be a table index into KEYConstants.TABLES; for
                // example, key "2" opens the third table. A non-numeric key makes parseInt throw.
                showTable(Integer.parseInt(menuRows.get(position)[0]));
        }
    }

    /**
     * Show a table's rows: the conversation tables 0 and 1, which have audio, with MainAdapter,
     * the others with ItemAdapter.
     */
    private void showTable(int tableIndex) {
        // Each adapter gets its own copy of the rows, and filterList is filled with the same rows,
        // so both lists start equal but are separate ArrayLists.
        ArrayList<JSONObject> rows = DatabaseIO.database(this).getItems(tableIndex);
        if (tableIndex < 2) {
            MainAdapter adapter = new MainAdapter(this, R.layout.main_list_item, new ArrayList<JSONObject>(rows));
            adapter.setTableIndex(tableIndex);
            adapter.filterList.addAll(rows);
            listView.setAdapter(adapter);
        } else {
            ItemAdapter adapter = new ItemAdapter(this, R.layout.main_list_item, new ArrayList<JSONObject>(rows));
            adapter.setTableIndex(tableIndex);
            adapter.filterList.addAll(rows);
            listView.setAdapter(adapter);
        }
        // Clearing the text runs afterTextChanged, which now reaches the new adapter with an empty
        // query.
        searchView.setText("");
        searchView.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The menu adapter matches neither type, so typing while the menu shows filters nothing.
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof MainAdapter) {
            ((MainAdapter) adapter).filter(s.toString());
        } else if (adapter instanceof ItemAdapter) {
            ((ItemAdapter) adapter).filter(s.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // Scrolling on through a table hides the search field, scrolling back shows it.
    @Override
    public void onScrollUp() {
        searchView.setVisibility(View.GONE);
    }

    @Override
    public void onScrollDown() {
        // The check keeps the field from appearing over the menu, where there is no adapter to
        // filter.
        if (listView.getAdapter() != menuAdapter) {
            searchView.setVisibility(View.VISIBLE);
        }
    }
}
