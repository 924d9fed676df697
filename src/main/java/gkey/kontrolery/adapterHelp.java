/*
 * Shows help entries as rows. Each row takes its title from the first list and its text from the
 * second at the same position, and the title list sets the count.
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

public class adapterHelp extends BaseAdapter {
    LayoutInflater lInflater;
    Context ctx;
    private ArrayList<String> titlehelp;
    private ArrayList<String> texthelp;

    /**
     * Both lists are kept by reference and must stay the same length.
     */
    adapterHelp(Activity a, ArrayList s, ArrayList t) {
        ctx = a;
        titlehelp = s;
        texthelp = t;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    public int getCount() {
        return titlehelp.size();
    }

    public Object getItem(int position) {
        return titlehelp.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * If the text list is shorter than the titles, the row's setup throws after the title is set.
     * The error is reported and the view is returned as it stands.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.adapterhelp, null);
        }
        try {
            ((TextView) view.findViewById(R.id.TitletextView)).setText(titlehelp.get(position));
            ((TextView) view.findViewById(R.id.TextHelpView)).setText(texthelp.get(position));
        } catch(Exception e) {
            main.googleAnalitics(ctx, "\u041E\u0448\u0438\u0431\u043A\u0438", "adapterHelp-getView",(e.toString()));
        }
        return view;

    }
}
