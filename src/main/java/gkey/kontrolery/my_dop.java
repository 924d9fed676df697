/*
 * Shows a screen with two buttons, each opening a page under allClass.urlSite for the current
 * allClass.user_id in whatever app handles ACTION_VIEW. onCreateView inflates layout_dop, keeps
 * the view's context in a field so the click listeners can report failures, and wires both
 * buttons. Nothing else in the fragment holds state.
 */
package gkey.kontrolery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class my_dop extends Fragment {
    View view;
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
        view = inflater.inflate(R.layout.layout_dop, container, false);
        context = view.getContext();

        Button btnVip = (Button) view.findViewById(R.id.btnVip);
        btnVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startActivity throws ActivityNotFoundException when no installed app can view
                // the URI. The catch stops the click from crashing the screen and reports the
                // error under a tag of its own.
                try {
                    Uri uri = Uri.parse(allClass.urlSite + "likeobmen/payvip.php?payvip=" + allClass.user_id);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    main.googleAnalitics(context, "Ошибки", "my_dop-onCreateView", e.toString());
                }
            }
        });

        Button btnUrl = (Button) view.findViewById(R.id.btnpaymentView);
        btnUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Same pattern as the other button, but with the query id= instead of payvip=.
                    // Failures are reported under a "-2" tag so the two buttons can be told apart.
                    Uri uri = Uri.parse(allClass.urlSite + "likeobmen/?id=" + allClass.user_id);

                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    main.googleAnalitics(context, "Ошибки", "my_dop-onCreateView-2", e.toString());
                }
            }
        });

        return view;
    }
}
