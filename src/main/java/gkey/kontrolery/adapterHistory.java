/*
 * Shows history entries as rows. Each row takes its title and text from two parallel lists at the
 * same position, and the title list sets the count. delitem removes an entry from both lists and
 * redraws.
 */
package gkey.kontrolery;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class adapterHistory extends BaseAdapter {
    LayoutInflater lInflater;
    Context ctx;
    private ArrayList<String> titlehistory;
    private ArrayList<String> texthistory;

    /**
     * Both lists are kept by reference, so removals in delitem also change the caller's lists.
     */
    adapterHistory(Activity a, ArrayList s, ArrayList t) {
        ctx = a;
        titlehistory = s;
        texthistory = t;
       lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return titlehistory.size();
    }

    public Object getItem(int position) {
        return titlehistory.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.adapterhistory, null);
        }
        try {
            ((TextView) view.findViewById(R.id.TitleHistoryView)).setText(titlehistory.get(position));
            ((TextView) view.findViewById(R.id.TextHistoryView)).setText(texthistory.get(position));
        } catch (Exception e) {
            main.googleAnalitics(ctx, "\u041e\u0448\u0438\u0431\u043A\u0438", "adapterHistory-getView",(e.toString()));
        }
        return view;

    }
    /**
     * Removes index i from both lists so they stay aligned, then asks the list to redraw. An index
     * out of range throws and is only reported to analytics.
     */
    public void delitem(int i) {
        try {
            titlehistory.remove(i);
            texthistory.remove(i);
            notifyDataSetChanged();
        } catch (Exception e){
            main.googleAnalitics(ctx, "\u041e\u0448\u0438\u0431\u043A\u0438", "adapterHistory-delitem",(e.toString()));
        }
    }
}
