/*
 * Screen for one public chat, chosen by the numeric id in its arguments: it loads messages page by
 * page from the server, shows them in a ChatKit MessagesList with custom item layouts, sends new
 * messages and takes live ones pushed in through addMessage. The adapter and the messages list are
 * kept side by side; sent and pushed messages go to the front of both, loaded pages to the end.
 * onStart reloads from page 0, and onStop posts the user id to removePublicChatListener.php.
 * Tapping a message opens the user's own profile or the author's profile.
 */
package de.velnonia.astrolover.Chat;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.EditProfile.MyProfile;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Utils.AsyncResponse;
import de.velnonia.astrolover.Utils.HttpPostAsyncTask;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicChatFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the chat id that onCreate reads back.
     */
    private static final String ARG_PARAM1 = "id";
    private static final String ARG_PARAM2 = "pic";
    private TextView headline;
    /**
     * Read by the messaging service, which passes a pushed message on only when this id equals the
     * chat number in the payload.
     */
    public int id;

    private EmojiconEditText input;

    /**
     * Author for messages this user sends; id "1" matches the sender id given to the adapter, so
     * these use the outgoing layout.
     */
    private Author myAuthor;
    private ArrayList<Message> messages = new ArrayList<>();
    private MessagesListAdapter<Message> adapter = null;
    /**
     * Counter for ids of locally sent messages; it starts at 0 per fragment instance, so the first
     * sent message gets id "1".
     */
    private int messageId = 0;

    private String vorschlag = "";
    private boolean showVorschlag = false;
    /**
     * Avatar for loaded messages whose foto field is empty; it points at the placeholder drawable
     * in the app package.
     */
    private Uri myURI = Uri.parse("android.resource://de.velnonia.astrolover/" + R.drawable.placeholder);
    private String name = "";
    private String description = "";
    /**
     * loadNr is the page requested from the server, messagesPerLoad the page size sent with each
     * request.
     */
    private int loadNr = 0, messagesPerLoad = 50;

    public static PublicChatFragment newInstance(int id) {
        PublicChatFragment fragment = new PublicChatFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            id = getArguments().getInt(ARG_PARAM1);
        }

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Public Chat")
                .putContentType("Navigation")
                .putContentId(AstroloverApp.userId + " und " + id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_public_chat, container, false);

        myAuthor = new Author("1", "Ich", null);
        // Avatars are loaded by Picasso straight into the row's ImageView.
        final ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String s) {
                Picasso.with(AstroloverApp.activity).load(s).into(imageView);
            }
        };
        headline = (TextView) v.findViewById(R.id.headline);

        MessagesList messagesList = (MessagesList) v.findViewById(R.id.messagesList);
        MessagesListAdapter.HoldersConfig holderConfig = new MessagesListAdapter.HoldersConfig();
        holderConfig.setIncomingLayout(R.layout.item_custom_incoming_message);
        holderConfig.setOutcomingLayout(R.layout.item_custom_outcoming_message);
        // Sender id "1" is what marks a message as outgoing; loaded messages from the current user
        // are given author id "1" for this.
        adapter = new MessagesListAdapter<>("1", holderConfig, imageLoader);
        messagesList.setAdapter(adapter);
        adapter.setOnMessageClickListener(new MessagesListAdapter.OnMessageClickListener<Message>() {
            @Override
            public void onMessageClick(Message message) {
                // Author id "1" is the current user, so the tap opens the own profile; any other
                // id opens that user's profile. Either screen is added over the chat on the back
                // stack and recorded as the active fragment.
                if(message.getAuthor().id.equals("1")){
                    AstroloverApp.activeFragment = MyProfile.newInstance(null, null);
                    FragmentTransaction ft = AstroloverApp.fragmentManager.beginTransaction();
                    ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    ft.add(R.id.fragment_container, AstroloverApp.activeFragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }else {
                    AstroloverApp.activeFragment = ShowProfileFragment.newInstance(message.getAuthor().id, false, "", "", "");
                    FragmentTransaction ft = AstroloverApp.fragmentManager.beginTransaction();
                    ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    ft.add(R.id.fragment_container, AstroloverApp.activeFragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });

        input = (EmojiconEditText) v.findViewById(R.id.input);
        // Emoji picker wired to the input field and the emoji ImageView.
        EmojIconActions emojIcons = new EmojIconActions(AstroloverApp.activity, v, input, (ImageView) v.findViewById(R.id.emoji));
        emojIcons.ShowEmojIcon();
        input.setUseSystemDefault(true);

        View send = v.findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                // Example: at 12:00 the cutoff is 11:30, so a latest message from 11:20 brings up
                // the question and one from 11:45 does not.
                cal.add(Calendar.MINUTE, -30);
                // Offer a reply notification when the chat is empty or the latest message is older than 30 minutes (or has no time)
                if (adapter.getItemCount() == 0 || (messages.size() > 0 && (messages.get(0).getCreatedAt() == null || messages.get(0).getCreatedAt().before(cal.getTime())))) {
                    // The first listener sends with notification 1, the second with 0; either way
                    // the message goes out.
                    AstroloverApp.showYesNoPopup("Frage", "Möchtest Du einmalig benachrichtigt werden, wenn jemand auf Deinen Beitrag antwortet?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendMessage(1);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendMessage(0);
                        }
                    });
                } else {
                    sendMessage(0);
                }
            }
        });

        // ChatKit calls this when more items are needed while scrolling; its page number becomes
        // loadNr for the next request.
        adapter.setLoadMoreListener(new MessagesListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadNr = page;
                loadMessages();
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads the first page each time the fragment starts, in place of what was shown before, so
        // coming back shows the messages written meanwhile and each message once.
        adapter.clear();
        loadNr = 0;
        loadMessages();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only with a non-empty user id, since removeListener parses it as an integer.
        if (AstroloverApp.userId != null && AstroloverApp.userId.length() > 0) {
            removeListener();
        }
    }

    private void removeListener() {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("userId", (new Integer(AstroloverApp.userId)).toString());
        HttpPostAsyncTask httpPostAsyncTask = new HttpPostAsyncTask(postData, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {

            }
        });
        // The reply is ignored.
        httpPostAsyncTask.execute(AstroloverApp.baseUrl + "/removePublicChatListener.php");
    }

    private void loadMessages() {
        // messages is rebuilt when the first page loads; older pages are appended, so element 0
        // stays the latest message.
        if (loadNr == 0) messages = new ArrayList<>();
        Map<String, String> postData = new HashMap<String, String>();
        // Request parameters: chat id, user id, page number and page size, each as a decimal
        // string.
        postData.put("chatId", (new Integer(id)).toString());
        postData.put("userId", (new Integer(AstroloverApp.userId)).toString());
        postData.put("loadNr", (new Integer(loadNr)).toString());
        postData.put("messagesPerLoad", (new Integer(messagesPerLoad)).toString());
        HttpPostAsyncTask httpPostAsyncTask = new HttpPostAsyncTask(postData, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                Log.e("Chat", "Result: " + output);
                ArrayList<Message> tmpMessages = new ArrayList<>();
                try {

                    // The reply is a JSON array: element 0 holds the chat's name and description,
                    // each later element one message.
                    JSONArray ja = new JSONArray(output.toString());
                    name = ja.getJSONObject(0).getString("name");
                    description = ja.getJSONObject(0).getString("description");
                    if (headline != null) {
                        headline.setText("Thema: " + name);
                    }

                    // Each message's id is its position in this reply, so every page numbers from
                    // "1" again.
                    for (int i = 1; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);

                        GregorianCalendar gc = null;
                        // zeit is cut by fixed character positions into year, month, day, hour,
                        // minute and second; the month is made zero-based for GregorianCalendar,
                        // e.g. digits 03 become 2. A JSON null leaves the time null.
                        if (jo.get("zeit") != JSONObject.NULL) {
                            gc = new GregorianCalendar(Integer.parseInt(jo.getString("zeit").substring(0, 4)), Integer.parseInt(jo.getString("zeit").substring(5, 7)) - 1, Integer.parseInt(jo.getString("zeit").substring(8, 10)), Integer.parseInt(jo.getString("zeit").substring(11, 13)), Integer.parseInt(jo.getString("zeit").substring(14, 16)), Integer.parseInt(jo.getString("zeit").substring(17, 19)));
                        }

                        String myId = jo.getString("von");
                        String myName = jo.getString("benutzername");
                        // Messages written by the current user are relabelled with id "1" and the
                        // name "Ich" so they render as outgoing, like sent ones.
                        if(jo.getString("von").equals((AstroloverApp.userId))) {
                            myId = "1";
                            myName = "Ich";
                        }

                        Author tmpAuthor;
                        // An empty foto falls back to the placeholder avatar.
                        if(jo.getString("foto").length() == 0){
                            tmpAuthor = new Author(myId, myName, myURI.toString());
                        }else{
                            tmpAuthor = new Author(myId, myName, jo.getString("foto"));
                        }
                        Message message = null;
                        if (gc != null) {
                            message = new Message(new Integer(i).toString(), jo.getString("nachricht"), tmpAuthor, gc.getTime(), "0");
                        } else {
                            message = new Message(new Integer(i).toString(), jo.getString("nachricht"), tmpAuthor, null, "0");
                        }

                        messages.add(message);

                        tmpMessages.add(message);
                    }
                } catch (Exception e) {
                    // A parse error ends the loop; messages built before it are still shown below.
                    Log.e("PersHoro", "Exception: " + e);
                }
                if (tmpMessages.size() > 0) {
                    // The page goes after the messages already shown; false keeps the server
                    // order. An empty or failed page changes nothing.
                    adapter.addToEnd(tmpMessages, false);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        httpPostAsyncTask.execute(AstroloverApp.baseUrl + "/getPublicChat.php");
    }

    private void sendMessage(int notification) {
        // Text is captured now, so the copy added on success matches what was posted even if the
        // field changes meanwhile.
        final String nachricht = input.getText().toString();
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("firebaseId", AstroloverApp.firebaseUser.getUid());
        // The userId parameter carries this chat's id; the sender is given by the Firebase uid.
        postData.put("userId", (new Integer(id)).toString());
        postData.put("notification", (new Integer(notification)).toString());
        postData.put("nachricht", nachricht);
        HttpPostAsyncTask httpPostAsyncTask = new HttpPostAsyncTask(postData, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                Log.e("PersHoro", "Result: " + output);
                // A reply of exactly "1" counts as sent. Only then is the message shown locally,
                // with an id from the messageId counter and the text that was sent, and the input
                // cleared.
                if (output.toString().equals("1")) {
                    Message message = new Message((new Integer(++messageId)).toString(), nachricht, myAuthor, new Date(), "1");
                    adapter.addToStart(message, true);
                    messages.add(0, message);
                    input.setText("");
                }
            }
        });
        httpPostAsyncTask.execute(AstroloverApp.baseUrl + "/sendMessage.php");
    }

    /**
     * Called from the messaging service, so the insert is posted to the UI thread. Every pushed
     * message gets message id "2", a nameless author with the given id and image, the current time
     * and status "1".
     */
    public void addMessage(final String message, final String id, final String image) {
        AstroloverApp.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Message m = new Message("2", message, new Author(id, "", image), new Date(), "1");
                adapter.addToStart(m, true);
                messages.add(0, m);
            }
        });
    }

}
