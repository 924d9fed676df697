/*
 * Supplies rows for a list view: each row inflates a layout and fills two text views, one from
 * each of two string lists taken at the same index. The adapter keeps the caller's lists
 * themselves, so removals through delitem change them too. getCount follows only titlenews.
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

/**
 * Rows pair titlenews and textnews by index, so both lists must keep the same length and
 * order.
 */
public class adapterNews extends BaseAdapter {
    LayoutInflater lInflater;
    Context ctx;
    private ArrayList<String> titlenews;
    private ArrayList<String> textnews;

    /**
     * The lists are stored by reference, not copied, so later changes made by the caller show up
     * after notifyDataSetChanged.
     */
    adapterNews(Activity mainActivity, ArrayList Titlenews, ArrayList Textnews){
        ctx = mainActivity;
        titlenews = Titlenews;
        textnews = Textnews;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return titlenews.size();
    }

    @Override
    public Object getItem(int position) {
        return titlenews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View views = convertView;
        if (views == null) {
            // A null convertView means no recycled row is available, so a new one is inflated;
            // otherwise the old row is refilled. Inflating with a null parent drops the layout
            // root's layout parameters.
            views = lInflater.inflate(R.layout.adapterhistory, null);
        }
        TextView tv1;
        try {
            tv1 = (TextView) views.findViewById(R.id.TitleHistoryView);
            tv1.setText(titlenews.get(position));
            tv1 = (TextView) views.findViewById(R.id.TextHistoryView);
            tv1.setText(textnews.get(position));
        }
        catch(Exception error){
            main.googleAnalitics(ctx,"Ошибки","adapterHistory-getView",error.toString());
        }
        return views;
    }

    public void delitem(int position){
        try {
                // titlenews is removed first, so an out-of-range position throws before textnews
                // is touched and both lists stay the same length.
                titlenews.remove(position);
                textnews.remove(position);
                notifyDataSetChanged();
        }
        catch(Exception error){
            main.googleAnalitics(ctx,"Ошибки","adapterNews-delitem",error.toString());
        }
    }
}
