/*
 * Fills a ListView with fixed pairs of help titles and texts read from string resources.
 * onCreateView first empties both lists with refresh, then appends the pairs with addItemHelp, and
 * hands the two lists to adapterHelp. The adapter relies on the title and the text at the same
 * index belonging together. Any failure in these steps is reported through main.googleAnalitics,
 * and the inflated view is still returned.
 */
package gkey.kontrolery;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

public class my_help extends Fragment {
    View view;
    ListView HelplistView;
    /**
     * Runs parallel to texthelp: index i in both lists is one help entry.
     */
    private ArrayList titlehelp = new ArrayList();
    private ArrayList texthelp = new ArrayList();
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
        view = inflater.inflate(R.layout.my_help_layaut, container, false);
        context = view.getContext();
        try {

            // The lists are fields that live as long as the fragment, while onCreateView can run
            // again each time the view is rebuilt. Clearing first keeps the entries from being
            // appended a second time.
            refresh();
            addItemHelp();
            HelplistView = (ListView) view.findViewById(R.id.HelplistView);
            // The cast requires the inflater's context to be an Activity. Otherwise a
            // ClassCastException is caught and reported, and the list is left without an adapter.
            HelplistView.setAdapter(new adapterHelp((Activity) context, titlehelp, texthelp));
        } catch (Exception e) {
            main.googleAnalitics(context, "Ошибки", "my_help-onCreateView", e.toString());
        }
        return view;
    }

    void addItemHelp() {
        try {

            // Each title is added right before its text so both lists grow in step. The entries
            // appear in the order 1, 2, 7, 3, 4, 6.
            titlehelp.add(getResources().getString(R.string.TitleHelp1));
            texthelp.add(getResources().getString(R.string.TextHelp1));
            titlehelp.add(getResources().getString(R.string.TitleHelp2));
            texthelp.add(getResources().getString(R.string.TextHelp2));
            titlehelp.add(getResources().getString(R.string.TitleHelp7));
            texthelp.add(getResources().getString(R.string.TextHelp7));


            titlehelp.add(getResources().getString(R.string.TitleHelp3));
            texthelp.add(getResources().getString(R.string.TextHelp3));
            titlehelp.add(getResources().getString(R.string.TitleHelp4));
            texthelp.add(getResources().getString(R.string.TextHelp4));


            titlehelp.add(getResources().getString(R.string.TitleHelp6));
            texthelp.add(getResources().getString(R.string.TextHelp6));

        } catch (Exception e) {
            main.googleAnalitics(context, "Ошибки", "my_help-addItemHelp", e.toString());
        }

    }

    void refresh() {
        try {
            titlehelp.clear();
            texthelp.clear();

        } catch (Exception e) {
            main.googleAnalitics(context, "Ошибки", "my_help-refresh", e.toString());
        }
    }
}
