/*
 * Loads the user's history from the server into a list and lets the user open or delete an entry
 * through a context menu. restart builds a request URL from allClass.user_id and allClass.pass and
 * runs GetHistory. GetHistory clears the four parallel lists, cuts the response text into id,
 * date, message and url values on a background thread, then binds mytime and message to an
 * adapterHistory. The field index holds the row last touched. It is read when a menu item is
 * chosen and again later when DelHistory finishes and removes that row.
 */
package gkey.kontrolery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class my_history extends Fragment {
    View view;
    /**
     * mytime, message, iddel and url are parallel: position i in each describes the same record,
     * and index is used in all of them.
     */
    private ArrayList mytime = new ArrayList();
    private ArrayList message = new ArrayList();
    private ArrayList iddel = new ArrayList();
    private ArrayList url = new ArrayList();
    adapterHistory adapter;
    ListView HistorylistView;
    ListView myList;
    int index = 0;
    public Context context;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {


        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_history_layaut, container, false);
        context = view.getContext();
        try {
            myList = (ListView) view.findViewById(R.id.HistorylistView);
            registerForContextMenu(myList);
            myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    try {
                        ((Activity) context).openContextMenu(view);
                        // onCreateContextMenu also sets index from the menu info, so both a tap
                        // and a long press leave it pointing at the touched row.
                        index = position;
                    } catch (Exception e) {
                        Log.e("", e.toString());
                        main.googleAnalitics(context, "Ошибки", "ThreeActivity-onCreateView-1_1", e.toString());
                    }
                }
            });

            restart();
        } catch (Exception e) {
            main.googleAnalitics(context, "Ошибки", "my_history-onCreateView", e.toString());
        }
        return view;
    }

    public void restart() {

        String urle = allClass.urlSite + "?typ=history&id=" + allClass.user_id + "&pass=" + allClass.pass;

        // GetHistory's onPreExecute clears the lists, so calling restart again reloads from
        // scratch instead of appending.
        new GetHistory().execute(urle);
        new main.getBalansClass().execute();

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            menu.setHeaderTitle("Действие");
            ((Activity) context).getMenuInflater().inflate(R.menu.history_menu, menu);
            index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        } catch (Exception e) {
            main.googleAnalitics(context, "Ошибки", "ThreeActivity-onCreateContextMenu", e.toString());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu selections are offered to each fragment in turn, and my_news uses the same
        // menu ids. A fragment that is not visible returns false here and leaves the item to the
        // visible one.
        if (!getUserVisibleHint()) return false;
        try {
            switch (item.getItemId()) {
                case R.id.itemHistoryOpen:
                    // The placeholder "not found" row has no url entry, so opening it throws
                    // IndexOutOfBoundsException, and the catch reports it.
                    Uri uri = Uri.parse(url.get(index).toString());
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    break;
                case R.id.itemHistoryDelete:
                    String urle = allClass.urlSite + "?typ=deletehistory&id=" + allClass.user_id + "&pass=" + allClass.pass + "&iddel=" + iddel.get(index);

                    new DelHistory().execute(urle);
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } catch (Exception e) {
            Log.e("Ошибка выбора", e.toString());
            main.googleAnalitics(context, "Ошибки", "my_history-onContextItemSelected", e.toString());
        }
        return true;
    }


    class DelHistory extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // "error" stays the result when the request fails or the response has no entity.
            // onPostExecute then shows the failure toast, because this text lacks "Delete true".
            String result = "error";
            try {

                HttpClient httpclient = new DefaultHttpClient();
                HttpGet request = new HttpGet(params[0]);
                HttpResponse response = httpclient.execute(request);
                HttpEntity resEntity = response.getEntity();

                if (resEntity != null) {

                    result = EntityUtils.toString(resEntity);
                }
            } catch (Exception e) {
                main.googleAnalitics(context, "Ошибки", "my_history-DelHistory-1_5", e.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // index is read only now, after the request has finished, so it refers to
                // whichever row was selected most recently.
                if (result.contains("Delete true")) {
                    // The same position is dropped from the adapter, from iddel and from url, so
                    // the later positions still line up across the lists.
                    adapter.delitem(index);
                    iddel.remove(index);
                    url.remove(index);
                    Toast.makeText(context, R.string.successful, Toast.LENGTH_SHORT).show();
                } else Toast.makeText(context, R.string.error_delete_history, Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                Log.e("ERROR ", e.toString());
                main.googleAnalitics(context, "Ошибки", "my_history-DelHistory-2", e.toString());
            }
        }

    }

    class GetHistory extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the lists are empty and
            // the progress bar is showing before any record is added.
            refresh();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "error";
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet request = new HttpGet(params[0]);
                HttpResponse response = httpclient.execute(request);
                HttpEntity resEntity = response.getEntity();


                if (resEntity != null) {

                    result = EntityUtils.toString(resEntity);
                    try {
                        // Cut the records out of the response text one by one
                        while (result.contains("url")) {
                            // Take a record such as {"iddel":"5","mydate":... The value starts 9
                            // characters after the quoted "iddel" (7 characters plus ':' and '"').
                            // It ends 2 before the quoted "mydate", dropping '",', which gives 5.
                            // The message and url use the same rule with offset 7.
                            iddel.add(result.substring(result.indexOf("\"iddel\"") + 9, result.indexOf("\"mydate\"") - 2));
                            result = filtr(result, "iddel", 9);
                            // The date runs up to the "kto" field, so that field is passed over
                            // and not stored.
                            mytime.add(result.substring(result.indexOf("\"mydate\"") + 10, result.indexOf("\"kto\"") - 2));
                            result = filtr(result, "mydate", 10);
                            message.add(result.substring(result.indexOf("\"msg\"") + 7, result.indexOf("\"url\"") - 2));
                            result = filtr(result, "msg", 6);
                            url.add(result.substring(result.indexOf("\"url\"") + 7, result.indexOf("\"breakpoint\"") - 2));
                            // Cutting past "breakpoint" moves the text on to the next record, and
                            // the loop ends once no "url" text remains. A missing marker makes
                            // indexOf return -1 and substring throw. The inner catch reports this,
                            // and the records parsed before it stay in the lists.
                            result = filtr(result, "breakpoint", 10);
                        }


                    } catch (Exception e) {
                        Log.e("GetHistory", e.toString());
                        main.googleAnalitics(context, "Ошибки", "my_history-GetHistory-1_1", e.toString());
                    }
                }
            } catch (Exception e) {
                main.googleAnalitics(context, "Ошибки", "my_history-GetHistory-1_5", e.toString());
            }
            return result;
        }

        @Override

        protected void onPostExecute(String result) {
            try {
                visibl(false);
                // With no records, a single placeholder row is built from the sorry and
                // not_found_history strings. Only mytime and message receive it; iddel and url
                // stay empty.
                if (mytime.size() == 0) {
                    mytime.add(getString(R.string.sorry));
                    message.add(getString(R.string.not_found_history));
                }
                HistorylistView = (ListView) view.findViewById(R.id.HistorylistView);

                adapter = new adapterHistory((Activity) context, mytime, message);
                HistorylistView.setAdapter(adapter);

            } catch (Exception e) {
                Log.e("ERROR ", e.toString());
                main.googleAnalitics(context, "Ошибки", "my_history-GetHistory-2", e.toString());
            }
        }

        public String filtr(String result, String marker, int offset) {
            // Returns the text from marker's first occurrence plus offset characters. If the
            // marker is absent, indexOf is -1 and the cut starts at offset - 1.
            return result.substring(result.indexOf(marker) + offset);
        }
    }

    void refresh() {
        try {
            mytime.clear();
            message.clear();
            url.clear();
            iddel.clear();
            visibl(true);
        } catch (Exception e) {
            main.googleAnalitics(context, "Ошибки", "my_history-refresh", e.toString());
        }
    }

    /**
     * true shows the progress bar and hides the list, and false does the reverse. INVISIBLE keeps
     * the hidden view's space in the layout.
     */
    void visibl(Boolean loading) {
        ProgressBar progressHistoryBar = (ProgressBar) view.findViewById(R.id.progressHistoryBar);
        ListView HistorylistView = (ListView) view.findViewById(R.id.HistorylistView);
        if (!loading) {
            progressHistoryBar.setVisibility(View.INVISIBLE);
            HistorylistView.setVisibility(View.VISIBLE);
        } else {
            progressHistoryBar.setVisibility(View.VISIBLE);
            HistorylistView.setVisibility(View.INVISIBLE);
        }
    }
}
