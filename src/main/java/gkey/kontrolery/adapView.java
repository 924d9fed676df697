/*
 * Fills list rows from four parallel lists indexed by position. url sets the row count and the
 * item, txt and likes fill two text views, and img is loaded into the image through Universal
 * Image Loader with memory and disk caching. The cost block is hidden on every row.
 */
package gkey.kontrolery;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class adapView extends BaseAdapter{
    LayoutInflater lInflater;
    Context ctx;
    private ArrayList<String> url;
    private ArrayList<String> txt;
    private ArrayList<String> img;
    private ArrayList<String> likes;

    /**
     * The lists are kept by reference, so changes the caller makes to them show up on the next
     * redraw.
     */
    adapView(Activity a, ArrayList url, ArrayList img, ArrayList txt, ArrayList likes) {
        ctx = a;
        this.url = url;
        this.img = img;
        this.txt = txt;
        this.likes = likes;

        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return url.size();
    }

    public Object getItem(int position) {
        return url.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when one is given, so every field is set again on each call to clear
     * values left from an earlier row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.mylistview, null);
        }
        try {
            // If txt or likes is shorter than url, the missing entry shows as empty text instead
            // of making the row fail.
            try{ ((TextView) view.findViewById(R.id.textAdapter)).setText(txt.get(position)); } catch (Exception e){((TextView) view.findViewById(R.id.textAdapter)).setText("");}
            try{ ((TextView) view.findViewById(R.id.likesView)).setText(likes.get(position)); } catch (Exception e){((TextView) view.findViewById(R.id.likesView)).setText("");}

            ImageView myImage = (ImageView) view.findViewById(R.id.imageAdapter);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.uplphoto) 		// resource or drawable
                    .showImageOnFail(R.drawable.nophoto) 	// resource or drawable
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            ImageLoader imageLoader = ImageLoader.getInstance();
            // The loader is initialised on every call, just before displayImage uses the
            // singleton.
            imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
            imageLoader.displayImage(img.get(position), myImage, options);
            ((LinearLayout) view.findViewById(R.id.linearLayoutCost)).setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            main.googleAnalitics(ctx, "\u041e\u0448\u0438\u0431\u043A\u0438", "adapView-getView", (e.toString()));
        }
        // main.processStop runs after every row, including rows whose setup failed.
        main.processStop();
        return view;

    }

}
