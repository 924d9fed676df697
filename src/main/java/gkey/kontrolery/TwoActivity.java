/*
 * A fragment that loads a profile's photos or wall posts into a list and lets the user place a
 * like order for one item, paid from allClass.balans. The button opens a context menu. The chosen
 * entry sets listType, clears the four item lists and resolves owner_id from the text field,
 * sometimes through LongOperation. ownd then builds urle, and HTTPGET fills the lists and the
 * adapter. Tapping a row runs getkol, then getCost, then otpravka, and OtpravkaZapisi sends the
 * order and deducts the balance. The dialogs and tasks pass data only through fields such as
 * index, Likes, cost, urle, owner_id and listType.
 */
package gkey.kontrolery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwoActivity extends Fragment {
    private EditText EditUrl;
    /**
     * The four lists are parallel: position i in each describes the same item, adapView receives
     * all four, and index picks from all of them.
     */
    private ArrayList item_id = new ArrayList();//Номер записи
    private ArrayList img = new ArrayList();//Ссылка на картинку
    private ArrayList txt = new ArrayList();//Текст от записи
    private ArrayList likes = new ArrayList();//Количество лайков
    /**
     * Set to "photo" or "post" when a list loads and sent as the type parameter of the order.
     */
    private String typ;
    /**
     * cost and Likes keep the raw dialog text and are parsed again at every use; id holds the
     * owner text scraped by LongOperation.
     */
    String cost, id, Likes;
    Context context;
    AlertDialog.Builder alert2;
    View view;
    /**
     * listType is 1 for photos and 3 for wall posts; index is the last tapped row.
     */
    int owner_id, index, listType;
    ListView myListTwo;
    /**
     * Written by ownd and read when HTTPGET is started; otpravka declares its own local urle
     * instead.
     */
    String urle;
    InputMethodManager imm;
    Button btnGetPost;
    adapView adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onOptionsItemSelected receives the reset and reauth menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.two, container, false);
            // Every dialog, toast and cast to Activity later in the class relies on this context.
            context=view.getContext();
            EditUrl = (EditText) view.findViewById(R.id.editUrl);
            btnGetPost = (Button) view.findViewById(R.id.GetPosts);
            // Registering the button lets openContextMenu in its click listener show the menu
            // built in onCreateContextMenu.
            registerForContextMenu(btnGetPost);
            imm = (InputMethodManager) ((Activity)context).getSystemService(Context.INPUT_METHOD_SERVICE);

            myListTwo = (ListView) view.findViewById(R.id.adaptView);
            myListTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is kept so otpravka can later read this item from the parallel
                // lists.
                index = position;
                getkol();
                }
            });

            // A plain tap opens the context menu, so no long press is needed.
            btnGetPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity)context).openContextMenu(v);
                }
            });
            EditUrl.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field becomes editable only after a tap; the dialog buttons turn focus
                    // off again after each answer.
                    EditUrl.setFocusable(true);
                    EditUrl.setFocusableInTouchMode(true);
                }});
        } catch (Exception e) { Log.e("", e.toString()); main.googleAnalitics(context,"Ошибки","TwoActivity-onCreateView",e.toString());}

        return view;
    }

    /**
     * Asks how many likes to order, with the current balance in the title. An empty answer or one
     * above the balance shows a toast and reopens the same dialog, so it loops until a valid
     * number is given or the dialog is dismissed.
     */
    void getkol() {
        try {
            final AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(getString(R.string.dostupno) + allClass.balans + " Like");
            alert.setMessage(R.string.input_count_likes); // Message

            // Set an EditText view to get user input
            final EditText input = new EditText(context);
            // Only digits can be typed, but text too long for an int still throws in parseInt and
            // is only logged.
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            alert.setView(input);
            alert.setPositiveButton(R.string.gotovo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        Likes = input.getText().toString();

                        btnGetPost.isFocusableInTouchMode();
                        if (!Likes.equals("")) {
                            // With a balance of 50, entering 60 shows insufficiently_like and asks
                            // again, while entering 20 moves on to getCost; zero passes here and
                            // is rejected later in otpravka.
                            if (Integer.parseInt(Likes) <= allClass.balans) {
                                getCost();
                            } else {
                                msg(getString(R.string.insufficiently_like));
                                getkol();
                            }
                        } else {
                            msg(getString(R.string.input_likes2));
                            getkol();
                        }
                        EditUrl.setFocusable(false);
                        EditUrl.setFocusableInTouchMode(false);
                    } catch (Exception e) { Log.e("", e.toString()); main.googleAnalitics(context,"Ошибки","TwoActivity-getkol-1_1",e.toString());}
                }});
            alert.show();
        } catch (Exception e) { Log.e("", e.toString()); main.googleAnalitics(context,"Ошибки","TwoActivity-getkol-1_2",e.toString());}
    }

    /**
     * Asks for the cost per like and shows a live total under the message; the dialog builder is
     * kept in alert2.
     */
    void getCost() {
        try {
            alert2 = new AlertDialog.Builder(context);
            alert2.setTitle(R.string.get_cost);
            alert2.setMessage(R.string.get_cost_msg); // Message

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);

            // Starts by showing the balance and the like count chosen in getkol.
            final TextView used_likes = new TextView(context); used_likes.setText(getString(R.string.stavka1)+" "+allClass.balans+" "+getString(R.string.stavka2)+" "+Likes+" Likes");used_likes.setGravity(Gravity.CENTER);
            layout.addView(used_likes);

            final EditText input = new EditText(context);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setHint(R.string.stavka3);
            layout.addView(input);

            alert2.setView(layout);

            alert2.setPositiveButton(R.string.gotovo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        cost = input.getText().toString();
                        // Inputs of two or more characters are checked against the balance here
                        // and reopen this dialog if too high; shorter inputs go straight to
                        // otpravka, which checks Likes times cost again with an empty cost taken
                        // as 1. For example, with cost "12" and Likes 5 the total 60 must not
                        // exceed the balance.
                        if (cost.length() > 1) {
                            if (allClass.balans >= Integer.parseInt(cost)*Integer.parseInt(Likes)) {
                                otpravka();
                            } else {
                                msg(getString(R.string.malo_likes));
                                getCost();
                            }
                        } else {
                            otpravka();
                        }
                        EditUrl.setFocusable(false);
                        EditUrl.setFocusableInTouchMode(false);
                    } catch (Exception e) { Log.e("", e.toString()); main.googleAnalitics(context,"Ошибки","TwoActivity-getCost-1_1",e.toString());}
                }
            });
            // The message view can only be found after show(), so the dialog is created and shown
            // before it is centred.
            final AlertDialog alertDialog2 = alert2.create();
            alertDialog2.show();
            TextView messageView = (TextView)alertDialog2.findViewById(android.R.id.message);
            messageView.setGravity(Gravity.CENTER);

            // Recomputes the total on every keystroke in the cost field.
            input.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // An empty field counts as cost 1, the same default otpravka uses. With
                        // Likes 10 and "4" typed the total is 40; if the balance is 30, the
                        // stavka8 text replaces the total.
                        int costPerLike; if (s.length()<1) costPerLike=1; else costPerLike=Integer.parseInt(s.toString());

                        int total = Integer.parseInt(Likes) * costPerLike;
                        if (total <= allClass.balans) {used_likes.setText(getString(R.string.stavka5)+" "+costPerLike+ getString(R.string.stavka6)+" " + allClass.balans + " "+getString(R.string.stavka7)+" " + total + " Likes");}
                        else {used_likes.setText(getString(R.string.stavka5)+" "+costPerLike+ getString(R.string.stavka6)+" " + allClass.balans + " "+getString(R.string.stavka8));}
                    } catch (Exception e) { Log.e("", e.toString()); main.googleAnalitics(context,"Ошибки","TwoActivity-getCost-1_2",e.toString());}
                }

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }
            });
        } catch (Exception e) { Log.e("", e.toString()); main.googleAnalitics(context,"Ошибки","TwoActivity-getCost-1_3",e.toString());}
    }

    /**
     * Final check before the order is sent. A Likes value that is not a number makes parseInt
     * throw, and the catch shows a toast.
     */
    void otpravka(){
        try{String urle,txta;
            Integer.parseInt(Likes);
            // Storing the default in the field lets OtpravkaZapisi deduct using the same cost.
            if (cost.equals("")) {cost="1";}
            // Needs at least one like and a total within the balance; otherwise it shows
            // malo_likes and reopens the cost dialog.
            if (Integer.parseInt(Likes)>0 && (Integer.parseInt(Likes)*Integer.parseInt(cost))<=allClass.balans) {

                // This progress indicator is closed in OtpravkaZapisi.onPostExecute.
                main.processStart(context, context.getResources().getString(R.string.like_title), context.getResources().getString(R.string.please_wait));

                // If reading the item text fails, the empty default is what gets sent.
                txta="";

                // Текст записи обрезается до 255 символов
                try{txta=txt.get(index).toString(); if (txta.length()>=255) {txta=txta.substring(0,255);}} catch (Exception e) {}
                // The order carries the account fields and the item at index. The password, item
                // id, image and text are URL-encoded, while owner_id, cost, typ and Likes are
                // appended as they are.
                urle = allClass.urlSite+"?typ=otpravka&id="+allClass.user_id+"&pass="+URLEncoder.encode(String.valueOf(allClass.pass), "UTF-8")+"&item_id="+URLEncoder.encode(String.valueOf(item_id.get(index)), "UTF-8")+"&owner_id="+owner_id+"&cost="+cost+"&type="+typ+"&likes="+Likes+"&img="+URLEncoder.encode(String.valueOf(img.get(index)), "UTF-8")+"&txt="+URLEncoder.encode(txta, "UTF-8");
                new OtpravkaZapisi().execute(urle);
            } else {msg(getString(R.string.malo_likes));getCost();}
        } catch (Exception e) {Log.e("", e.toString());msg("Укажите верное количество Like");main.googleAnalitics(context,"Ошибки","TwoActivity-otpravka",e.toString());}

    }

    /**
     * Posts the toast to the UI thread so it can be called from dialog callbacks and task
     * callbacks alike.
     */
    void msg(final String s){
        ((Activity)context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {try{Toast.makeText(context, s, Toast.LENGTH_SHORT).show();} catch (Exception e) { Log.e("", e.toString()); main.googleAnalitics(context,"Ошибки","TwoActivity-msg",e.toString());}

            }
        });}



    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The header and items come from R.menu.context_menu; the selected item is handled in
        // onContextItemSelected.
        try{menu.setHeaderTitle(R.string.poluchit);((Activity)context).getMenuInflater().inflate(R.menu.context_menu, menu);} catch (Exception e) { Log.e("", e.toString()); main.googleAnalitics(context,"Ошибки","TwoActivity-onCreateContextMenu",e.toString());}
    }

    //После нажатия на пункт меню
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context item events reach every fragment, so a hidden one returns false and leaves the
        // event to the visible one.
        if (!getUserVisibleHint()) return false;
        try{
            (view.findViewById(R.id.HintAddtextView)).setVisibility(View.INVISIBLE);
            // Old results are removed before the new load, and owner_id is reset to 0, which
            // LongOperation relies on.
            myListTwo.setAdapter(null);
            owner_id=0;
            switch(item.getItemId()) {
            case R.id.itemGetPhoto: listType=1; break;
            case R.id.itemGetWall: listType=3; break;
            // Any other menu id is passed on without loading anything.
            default: return super.onContextItemSelected(item);
            }

            // Clearing the lists first keeps new results from being appended to the previous ones.
            refresh();

            if (EditUrl.getText().toString().contains("m.vk.com/id")&& !EditUrl.getText().toString().contains("http://")) msg(getString(R.string.url_rules));
            else if (EditUrl.getText().toString().contains("vk.com/id") ) {
                try{
                    // For text ending in "/id12345", the characters after the first "id" give
                    // 12345; a parse failure shows error_urle.
                    owner_id=Integer.parseInt(EditUrl.getText().toString().substring(EditUrl.getText().toString().indexOf("id")+2));
                    ownd();
                    new HTTPGET().execute(urle);
                } catch (Exception e) { msg(getString(R.string.error_urle)); main.googleAnalitics(context,"Ошибки","TwoActivity-onContextItemSelected-1_1",e.toString());}
                } else if (EditUrl.getText().toString().contains("vk.com/")) {
                new LongOperation().execute(EditUrl.getText().toString());
                } else {
                owner_id=Integer.parseInt(allClass.user_id);
                ownd();
                new HTTPGET().execute(urle);}
        } catch (Exception e) { Log.e("", e.toString()); main.googleAnalitics(context,"Ошибки","TwoActivity-onContextItemSelected-1_2",e.toString());}

        return true;
    }

    /**
     * Cuts an image URL out of an item's JSON text. It takes the first size key present, in the
     * order 320, 604, 130, 807, 1280, 2560, and returns the text from there up to ".jpg" with
     * backslashes removed. Any exception returns an empty string.
     */
    String copStr(String stroka) {
        String st = "";
        try {
            String poz = "";
            if (stroka.contains("photo_320")) { poz = "photo_320";} else if (stroka.contains("photo_604")) { poz = "photo_604";} else if (stroka.contains("photo_130")) { poz = "photo_130";} else if (stroka.contains("photo_807")) { poz = "photo_807";} else if (stroka.contains("photo_1280")) { poz = "photo_1280";} else if (stroka.contains("photo_2560")) { poz = "photo_2560"; }st = stroka.substring(stroka.indexOf(poz) + 12);st = st.substring(0, st.indexOf(".jpg") + 4);st = st.replace("\\", "");} catch (Exception e) { Log.e("", e.toString()); main.googleAnalitics(context, "Ошибки", "TwoActivity-copStr", e.toString());} return st;}

    //Запускаем получение данных
    void ownd(){try{ main.processStart(context, context.getResources().getString(R.string.restart_title), context.getResources().getString(R.string.please_wait));if (listType == 1) {urle = "https://api.vk.com/method/photos.getAll?count=200&owner_id=" + owner_id + "&extended=1&access_token=" + allClass.access_token+ "&v=5.25";}else if (listType == 3) {urle = "https://api.vk.com/method/wall.get?count=100&owner_id=" + owner_id + "&access_token=" + allClass.access_token+ "&v=5.25";}} catch (Exception e) { Log.e("", e.toString()); main.googleAnalitics(context,"Ошибки","TwoActivity-ownd",e.toString());}}



    //Сброс всех данных
    void refresh(){item_id.clear(); txt.clear(); img.clear(); likes.clear();}


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try{switch (item.getItemId()) {
            // Only the list view is emptied; the four lists keep their contents until the next
            // load.
            case R.id.menuReset: myListTwo.setAdapter(null); break;
            // Sets allClass.old and opens MyActivity.
            case R.id.menuReauth: allClass.old=true; Intent i = new Intent(context, MyActivity.class); startActivity(i);  break;
        }} catch (Exception e) { Log.e("", e.toString()); main.googleAnalitics(context,"Ошибки","TwoActivity-onOptionsItemSelected",e.toString());}

        return super.onOptionsItemSelected(item);
    }


    /**
     * Downloads the API response for urle and turns it into list rows, returning the marker
     * "error" if the request fails or has no body.
     */
    class HTTPGET  extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
        String str="error";
        try{HttpClient client = new DefaultHttpClient(); HttpGet request = new HttpGet(params[0]);HttpResponse response = client.execute(request);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {str = EntityUtils.toString(resEntity);}
        } catch (Exception e) {Log.e("Ошибка",e.toString());main.googleAnalitics(context,"Ошибки","TwoActivity-HTTPGET-1",e.toString());}
        return str;
        }

        @Override
        protected void onPostExecute(String result) {
            // An API error object is treated like a failed request. An empty item list shows
            // not_find2 but is still parsed, which leaves the list empty.
            if(!result.equals("error") && !result.startsWith("{\"error\"")) {
                if (result.contains("{\"response\":{\"count\":0,\"items\":[]}}")){msg(getString(R.string.not_find2));}
                if (listType==1){
                    try {
                        JSONArray items = new JSONObject(result).getJSONObject("response").getJSONArray("items");
                        typ = "photo";
                        for (int i = 0; i < items.length(); i++) {
                            // Each photo appends its id, text, image and like count to the
                            // parallel lists in one step.
                            item_id.add(items.getJSONObject(i).getString("id")); txt.add(items.getJSONObject(i).getString("text")); img.add(copStr(items.getJSONObject(i).toString()));JSONObject like = items.getJSONObject(i).getJSONObject("likes");likes.add(like.getString("count"));}
                        adapter = new adapView((Activity) context, item_id, img, txt, likes);
                        myListTwo.setAdapter(adapter);
                    } catch (JSONException e) {
                        Log.e("Ошибка: ", e.toString());main.googleAnalitics(context,"Ошибки","TwoActivity-HTTPGET-2_1",e.toString());
                    }
                } else if (listType==2) {
                    try{JSONArray items = new JSONObject(result).getJSONObject("response").getJSONArray("items");

                        typ="video";
                        for (int i = 0; i < items.length(); i++) {
                            item_id.add(items.getJSONObject(i).getString("id")); txt.add(items.getJSONObject(i).getString("title"));img.add(copStr(items.getJSONObject(i).toString()));JSONObject like = items.getJSONObject(i).getJSONObject("likes");likes.add(like.getString("count"));}
                        adapter=new adapView((Activity) context, item_id, img, txt, likes);myListTwo.setAdapter(adapter);
                    } catch (JSONException e) {Log.e("Ошибка: ", e.toString());main.googleAnalitics(context,"Ошибки","TwoActivity-HTTPGET-2_2",e.toString());}
                } else if (listType==3) {
                    try{JSONArray items = new JSONObject(result).getJSONObject("response").getJSONArray("items");

                        // Each post has its own try, so one unreadable post is skipped while the
                        // rest still load.
                        typ="post";
                        String itemJson,image;
                        for (int i = 0; i < items.length(); i++) {
                            // By default the image comes from copStr over the whole post JSON.
                            try{itemJson = items.getJSONObject(i).toString();item_id.add(items.getJSONObject(i).getString("id"));image=copStr(itemJson);

                                JSONObject like = items.getJSONObject(i).getJSONObject("likes");likes.add(like.getString("count"));

                            String text=items.getJSONObject(i).getString("text");
                                // The post's own text is used when present; otherwise the first
                                // text inside copy_history (a repost) is used; otherwise, for
                                // posts with can_edit, the description and image_src that follow
                                // it are used.
                                if (!text.equals("")) {txt.add(text);}

                                else if(text.equals("")& itemJson.contains("copy_history"))
                                {itemJson = itemJson.substring(itemJson.indexOf("\"copy_history\":") + 12); itemJson = itemJson.substring(itemJson.indexOf("\"text\":\""));

                                    // The offset of 8 is the length of "text":" and the text runs
                                    // up to the next "," sequence; escaped \n becomes a newline
                                    // and the remaining backslashes are dropped.
                                    txt.add(itemJson.substring(itemJson.indexOf("\"text\":\"")+8, itemJson.indexOf("\",\"")).replace("\\n", "\n").replace("\\", ""));}

                                else if(text.equals("")&itemJson.contains("can_edit"))
                                {Log.e("","Первая запись то что нам надо!");
                                    itemJson = itemJson.substring(itemJson.indexOf("\"can_edit\":") + 11);

                                // Offsets 15 and 13 are the lengths of "description":" and
                                // "image_src":", so each value is cut between its key and the next
                                // key.
                                txt.add(itemJson.substring(itemJson.indexOf("\"description\":\"")+15, itemJson.indexOf("\",\"title\":\"")).replace("\\n", "\n").replace("\\", ""));
                                    image=itemJson.substring(itemJson.indexOf("\"image_src\":\"") + 13, itemJson.indexOf("\",\"description\"")).replace("\\", "");
                                } else {txt.add(text);}

                            // The image is appended last, so img.size() counts only the posts that
                            // were read in full.
                            img.add(image);
                            } catch (Exception e) { Log.e("Ошибка", e.toString());main.googleAnalitics(context,"Ошибки","TwoActivity-HTTPGET-2_3",e.toString());
                                // Trims the other three lists back to img.size() so they stay
                                // aligned. If five posts are read and the sixth fails after its id
                                // and likes were added, the entries from position 5 onward are
                                // removed.
                                item_id.subList(img.size(), item_id.size()).clear(); likes.subList(img.size(), likes.size()).clear(); txt.subList(img.size(), txt.size()).clear();}
                        }

                        adapter=new adapView((Activity) context, item_id, img, txt, likes);myListTwo.setAdapter(adapter);
                    } catch (JSONException e) { Log.e("Ошибка: ", e.toString());main.googleAnalitics(context,"Ошибки","TwoActivity-HTTPGET-2_4",e.toString());}
                }

            } else {msg(getString(R.string.not_find2));}
            // Runs on every path, closing the progress indicator opened by ownd.
            main.processStop();
        }

    }

    /**
     * Resolves a profile link to a numeric owner. It downloads the page and reads the number after
     * the first href="/wall up to "_", then loads that owner's items.
     */
    class LongOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String str="error";
            try{HttpClient client = new DefaultHttpClient();HttpGet request = new HttpGet(params[0]);HttpResponse response = client.execute(request);
                HttpEntity resEntity = response.getEntity();
                // Any failure leaves "error", which has no wall link and so falls back to the
                // user's own id.
                if (resEntity != null) { str=EntityUtils.toString(resEntity); } } catch (Exception e) { main.googleAnalitics(context,"Ошибки","TwoActivity-LongOperation-1_4",e.toString());}
                return str;
        }
        @Override
        protected void onPostExecute(String result) {
        // Because HTTPGET normally closes the progress indicator, only an exception here has to
        // stop it.
        try {
            if (result.contains("href=\"/wall")){
                // The offset of 11 is the length of href="/wall. For href="/wall-123_45" the
                // result is owner_id -123.
                String buf = result.substring(result.indexOf("href=\"/wall")+11);
                id=buf.substring(0,buf.indexOf("_"));
                owner_id=Integer.parseInt(id);
                ownd();
            }else    if (owner_id==0){
                owner_id=Integer.parseInt(allClass.user_id);
                ownd();
                msg(getString(R.string.not_find));
            }
            new HTTPGET().execute(urle);
        } catch (Exception e) { Log.e("", e.toString()); main.googleAnalitics(context,"Ошибки","TwoActivity-LongOperation-2",e.toString()); main.processStop();}
        }
    }

    //Отправка
class OtpravkaZapisi extends AsyncTask<String, Void, String> {
    /**
     * Sends the order URL from otpravka and returns the server body, or "error" on failure.
     */
    @Override

    protected String doInBackground(String... params) {
        String str="error";
        try{HttpClient client = new DefaultHttpClient();HttpGet request = new HttpGet(params[0]); HttpResponse response = client.execute(request);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) { str =EntityUtils.toString(resEntity);}} catch (Exception e) { e.printStackTrace(); main.googleAnalitics(context, "Ошибки", "TwoActivity-OtpravkaZapisi-1", e.toString());}
        return str;
    }
    @Override
    protected void onPostExecute(String result) {
        // Closes the progress first, then compares the exact reply: "error 1", "error BlackList",
        // "true", and anything else, including a network "error", counts as a failure.
        main.processStop();
        if (result.equals("error 1")) msg(getString(R.string.added_before));
        else if (result.equals("error BlackList")) msg(getString(R.string.permission_added));
        else {
            if (result.equals("true")) {
                if (cost.equals("")) cost="1";
                // Deducts the same total that otpravka checked. With Likes 10 and cost 2, a
                // balance of 100 becomes 80, and viewBal then shows the new value.
                allClass.balans=allClass.balans-(Integer.parseInt(Likes)*Integer.parseInt(cost));
                msg(getString(R.string.url_dobavlen));
                main.viewBal();
            } else { msg(getString(R.string.error_added_url));}
        }
    }
}
}
