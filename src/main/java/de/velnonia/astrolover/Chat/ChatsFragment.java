/*
 * Shows one of two chat lists, chosen by the first argument. "private" posts the user id to
 * getChats.php and builds one dialog per returned entry. "public" starts with a fixed feedback
 * entry and adds the public chats from getPublicChats.php that AstroloverApp.mySpiritual allows.
 * Each load, whether from view creation or from a pull-to-refresh, creates a fresh list and
 * ChatsRecyclerViewAdapter, attaches them at once and fills them when the asynchronous response
 * arrives. The response handlers parse the JSON, pass the list to the adapter with setData, and
 * stop the refresh spinner and clear AstroloverApp.progressShown on both success and failure.
 */
package de.velnonia.astrolover.Chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IUser;
import com.stfalcon.chatkit.utils.DateFormatter;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Utils.AsyncResponse;
import de.velnonia.astrolover.Utils.HttpPostAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatsFragment extends Fragment implements DateFormatter.Formatter {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * mParam1 holds the list type, "private" or "public", read from the arguments in onCreate;
     * both loadChats and the adapter branch on it.
     */
    private String mParam1;
    private String mParam2;
    private RecyclerView dialogsList;
    public ChatsRecyclerViewAdapter dialogsListAdapter;
    /**
     * Every loadChats call rebuilds this list and the response callbacks fill it, so it is empty
     * between the request and its answer.
     */
    public ArrayList<DefaultDialog> dialogs;
    public SwipeRefreshLayout pullToRefresh;
    private TextView info;

    public ChatsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChatsFragment.
     */
    public static ChatsFragment newInstance(String param1, String param2) {
        ChatsFragment fragment = new ChatsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are missing only when the fragment was built without newInstance; the fields
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chats, container, false);
        dialogsList = (RecyclerView) view.findViewById(R.id.dialogsList);
        info = (TextView) view.findViewById(R.id.info);
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AstroloverApp.invitFriends();
            }
        });
        pullToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        // Sets how far the user must pull, 200 converted by AstroloverApp.getPixelDensity, before
        // a refresh fires.
        pullToRefresh.setDistanceToTriggerSync(AstroloverApp.getPixelDensity(200));
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set here and cleared by the response handler once the request finishes or fails.
                AstroloverApp.progressShown = true;

                loadChats();
            }
        });

        // Initial load when the view is created; later loads come from the refresh listener.
        loadChats();

        return view;
    }

    public void loadChats() {
        // The list view doesn't exist before onCreateView, so calls made before then do nothing.
        if (dialogsList == null) return;
        dialogs = new ArrayList<>();
        // Each load gets a new adapter. Its image loader shows the URL with Picasso, or the app
        // icon when the URL is null or empty, so dialogs without a photo still get an avatar.
        dialogsListAdapter = new ChatsRecyclerViewAdapter(R.layout.chat_item_dialog,
                new ImageLoader() {
                    @Override
                    public void loadImage(ImageView imageView, String url) {
                        if(url != null && url.length() != 0) {
                            Picasso.with(AstroloverApp.activity).load(url).into(imageView);
                        } else {
                            imageView.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.ic_astrolover));
                        }

                    }
                }, mParam1);

        // The adapter is attached before the request, so the screen shows an empty list until the
        // callback calls setData.
        dialogsList.setLayoutManager(new LinearLayoutManager(AstroloverApp.activity));
        dialogsList.setAdapter(dialogsListAdapter);

        // Only "private" and "public" start a request; any other type leaves the new adapter
        // empty.
        if(mParam1.equals("private")) {
            Map<String, String> map = new HashMap<>();
            map.put("userId", AstroloverApp.userId);
            HttpPostAsyncTask downloadTask = new HttpPostAsyncTask(map, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    Log.i("MainActivity:", "data: " + output);
                    try {
                        // A response that isn't a JSON array throws here and lands in the outer
                        // catch, which only stops the spinner and leaves the list empty.
                        JSONArray jArray = new JSONArray((String) output);

                        //add last messages
                        for (int i = 0; i < jArray.length(); i++) {
                            // Each entry has its own try, so a missing key or a badly formed
                            // timestamp skips that entry only.
                            try {
                                JSONObject json = jArray.getJSONObject(i);
                                String id = json.getString("id");
                                String photo = json.getString("foto");
                                String name = json.getString("benutzername");
                                String unread = json.getString("ungelesen");
                                String lastId = json.getString("lastId");
                                String lastMessage = json.getString("lastMessage");
                                String status = json.getString("status");
                                // Only the value 1 marks the contact as a love match; every other
                                // number counts as false.
                                int isLove = json.getInt("isLove");
                                boolean contactIsLove = false;
                                if (isLove == 1) {
                                    contactIsLove = true;
                                }
                                // The "last" string is cut at fixed offsets: year at 0–3, month at
                                // 5–6, day at 8–9, hour at 11–12, minute at 14–15 and second at
                                // 17–18. The month is lowered by one because GregorianCalendar
                                // counts months from 0.
                                Date lastDate = new GregorianCalendar(Integer.parseInt(json.getString("last").substring(0, 4)),
                                        Integer.parseInt(json.getString("last").substring(5, 7)) - 1,
                                        Integer.parseInt(json.getString("last").substring(8, 10)),
                                        Integer.parseInt(json.getString("last").substring(11, 13)),
                                        Integer.parseInt(json.getString("last").substring(14, 16)),
                                        Integer.parseInt(json.getString("last").substring(17, 19))).getTime();

                                ArrayList<IUser> users = new ArrayList<>();
                                // The dialog's user list holds only the contact. The last
                                // message's author carries lastId, which lets the adapter tell
                                // whether the current user wrote it.
                                users.add(new Author(id, name, photo));
                                int unreadNr = 0;
                                // An empty "ungelesen" value means no unread messages.
                                if (unread.length() > 0) {
                                    unreadNr = Integer.parseInt(unread);
                                }
                                dialogs.add(new DefaultDialog(id, photo, name, users, new Message("1", lastMessage,
                                        new Author(lastId, name, photo), lastDate, "1"), unreadNr, contactIsLove, status));
                            } catch (Exception e) {
                                Log.e("ChatsFragment", "Error loading: " + e);
                            }
                        }

                        // Sorted by DefaultDialog's natural order and then reversed, which gives
                        // that order descending.
                        Collections.sort(dialogs);
                        Collections.reverse(dialogs);

                        // This uses the raw array length, so entries dropped by the inner catch
                        // don't make the empty-state text appear.
                        if (jArray.length() == 0) {
                            info.setVisibility(View.VISIBLE);
                        } else {
                            info.setVisibility(View.GONE);
                        }

                        dialogsListAdapter.setData(dialogs);

                        pullToRefresh.setRefreshing(false);
                        AstroloverApp.progressShown = false;

                        // Set only after a successful private load.
                        AstroloverApp.lastChatsUpdate = new Date();
                    } catch (Exception e) {
                        Log.e("MainActivity", "Exception: " + e);
                        pullToRefresh.setRefreshing(false);
                        AstroloverApp.progressShown = false;
                    }
                }
            });
            downloadTask.execute(new String[]{AstroloverApp.baseUrl + "/getChats.php"});
        }
        if (mParam1.equals("public")) {
            // The fixed feedback entry comes first, with id "-1000". The adapter opens ids of zero
            // or below as public chats, and the entry's null date shows as an empty date text.
            dialogs.add(new DefaultDialog("-1000", null, "Feedback an AstroLover", new ArrayList<IUser>(), new Message("1", "Lob, Kritik, Wünsche, Bugs...", new Author("-1000", "Feedback an AstroLover", null), null, "1"), 0, false, ""));

            // The parameter map is empty because the public chat request sends no user id.
            Map<String, String> map = new HashMap<>();
            HttpPostAsyncTask downloadTask = new HttpPostAsyncTask(map, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    Log.i("MainActivity:", "data: " + output);
                    try {
                        JSONArray jArray = new JSONArray((String) output);

                        //add last messages
                        for (int i = 0; i < jArray.length(); i++) {
                            // Entry i is shown only when character i of AstroloverApp.mySpiritual
                            // is "j"; for example, "jnj" keeps entries 0 and 2 and drops entry 1.
                            if (AstroloverApp.mySpiritual.substring(i, i + 1).equals("j")) {
                                try {
                                    JSONObject json = jArray.getJSONObject(i);
                                    String id = json.getString("id");
                                    String name = json.getString("name");
                                    String description = json.getString("description");
                                    Date lastDate = null;
                                    // Timestamps of 17 characters or fewer leave lastDate null,
                                    // which the adapter shows as an empty date.
                                    if (json.getString("last").length() > 17) {
                                        lastDate = new GregorianCalendar(Integer.parseInt(json.getString("last").substring(0, 4)),
                                                Integer.parseInt(json.getString("last").substring(5, 7)) - 1,
                                                Integer.parseInt(json.getString("last").substring(8, 10)),
                                                Integer.parseInt(json.getString("last").substring(11, 13)),
                                                Integer.parseInt(json.getString("last").substring(14, 16)),
                                                Integer.parseInt(json.getString("last").substring(17, 19))).getTime();
                                    }

                                    ArrayList<IUser> users = new ArrayList<>();
                                    // Public dialogs have no photo, no users and no unread count,
                                    // and the description is shown as the last message text.
                                    dialogs.add(new DefaultDialog(id, null, name, users, new Message("1", description,
                                            new Author(id, name, null), lastDate, "1"), 0, false, ""));
                                } catch (Exception e) {
                                    Log.e("ChatsFragment", "Error loading: " + e);
                                }
                            }
                        }

                        // The public list keeps the server's order after the feedback entry; there
                        // is no sort step.
                        dialogsListAdapter.setData(dialogs);

                        pullToRefresh.setRefreshing(false);
                        AstroloverApp.progressShown = false;
                    } catch (Exception e) {
                        Log.e("MainActivity", "Exception: " + e);
                        pullToRefresh.setRefreshing(false);
                        AstroloverApp.progressShown = false;
                    }
                }
            });
            downloadTask.execute(new String[]{AstroloverApp.baseUrl + "/getPublicChats.php"});
        }
    }


    @Override
    public String format(Date date) {
        // Follows the same rule the adapter uses when binding: null gives an empty string, today
        // gives only the time, and other days give day, month and year.
        if (date == null) {
            return "";
        } else if (DateFormatter.isToday(date)) {
            return DateFormatter.format(date, DateFormatter.Template.TIME);
        } else {
            return DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH_YEAR);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
