/*
 * Shows one private chat with another member and lets the user write to them. newInstance packs
 * the chat settings into the arguments Bundle. onCreate reads them back and builds a suggested
 * opening line from cached search results, and onCreateView sets up the message list, emoji input
 * and listeners, then calls loadMessages. Pages come from getChat.php and are appended to the
 * adapter; sent text goes to sendMessage.php, and addMessage adds messages passed in from outside
 * this class. The messages list mirrors what the adapter holds, and its size decides whether input
 * is enabled, the hint is shown and the suggestion button appears.
 */
package de.velnonia.astrolover.Chat;

import android.animation.Animator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.EditProfile.MyProfile;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Search.Member;
import de.velnonia.astrolover.Utils.AsyncResponse;
import de.velnonia.astrolover.Utils.HttpPostAsyncTask;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatFragment extends Fragment {
    /**
     * User id of the other member. It also serves as the notification id, as the author id of
     * theOtherAuthor and as part of the draft key.
     */
    public int id;
    /**
     * Avatar URL for the other member; when null, onCreateView uses a resource URI instead.
     */
    public String pic;
    /**
     * When still true in onPause and nothing was sent, sendMatch is called once and the flag is
     * cleared.
     */
    public boolean match = false;
    /**
     * Set only after the server confirms a send; it stops onPause from calling sendMatch.
     */
    private boolean messageSend = false;
    /**
     * Its id "1" is the sender id given to the adapter, so these messages render as outgoing;
     * loadMessages also assigns it to every message not sent by id.
     */
    private final Author myAuthor = new Author("1", "Ich", null);
    /**
     * Local counter for sent messages; it is pre-incremented, so the first sent message gets id
     * "1".
     */
    private int messageId = 0;
    private EmojiconEditText input;
    private EmojIconActions emojIcon;
    private ImageView emoji;
    private ImageButton send;
    private Button button;
    private TextView firstMessage;
    /**
     * Mirrors the adapter: sent and added messages go to index 0, loaded pages go to the end.
     */
    private ArrayList<Message> messages;
    private Author theOtherAuthor;
    private MessagesListAdapter<Message> adapter;
    /**
     * Suggested opening text built in onCreate; the suggestion button appends it to the input.
     */
    private String vorschlag = "";
    /**
     * True once the harmony or shared-interest part was added to vorschlag; without it the button
     * is never shown.
     */
    private boolean showVorschlag = false;
    /**
     * Page number sent to getChat.php: 0 for the first load, then the page reported by the
     * adapter.
     */
    private int loadNr = 0;
    private int messagesPerLoad = 50;
    private String type;
    /**
     * Sent unchanged as a string with every outgoing message.
     */
    private long astromatch = 0;
    /**
     * Compared directly with equals in onCreateView and enableInput, so it must not be null once
     * the view exists.
     */
    private String status;


    private static final String ARG_PARAM1 = "id";
    private static final String ARG_PARAM2 = "pic";

    /**
     * Cancels the notification whose id equals the member id first, so opening a chat clears that
     * member's notification. It needs AstroloverApp.activity to be set.
     */
    public static ChatFragment newInstance(int id, String pic, boolean match, String type, long astromatch, String status) {
        NotificationManager mNotificationManager =
                (NotificationManager) AstroloverApp.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(id);
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, id);
        args.putString(ARG_PARAM2, pic);
        args.putBoolean("match", match);
        args.putString("type", type);
        args.putLong("astromatch", astromatch);
        args.putString("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments the fields keep their defaults (id 0, status null).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getInt(ARG_PARAM1);
            pic = getArguments().getString(ARG_PARAM2);
            match = getArguments().getBoolean("match");
            type = getArguments().getString("type");
            astromatch = getArguments().getLong("astromatch");
            status = getArguments().getString("status");
        }

        // Logs a view event whose content id combines both user ids.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Privater Chat")
                .putContentType("Navigation")
                .putContentId(AstroloverApp.userId + " und " + id));

        // Sozialer Vorschlag
        Member mit = null;
        // Searches the love results, then the friends results. The second loop always runs, so a
        // match in friends replaces one found in love.
        for(int i=0; i < AstroloverApp.searchResultLove.size(); i++) {
            if(AstroloverApp.searchResultLove.get(i).userId == id) {
                mit = AstroloverApp.searchResultLove.get(i);
                break;
            }
        }
        for(int i=0; i < AstroloverApp.searchResultFriends.size(); i++) {
            if(AstroloverApp.searchResultFriends.get(i).userId == id) {
                mit = AstroloverApp.searchResultFriends.get(i);
                break;
            }
        }

        // The suggestion starts with a greeting by user name; the parts below extend it.
        if(mit != null) {
            vorschlag = "Hey " + mit.benutzername + ", ";
            // Astro
            if(mit.starmatch >= 84) {
                vorschlag += Math.round(mit.starmatch) + "% astrologische Harmonie... ";
                showVorschlag = true;
            }
            if(mit.starmatch < 84 && mit.starmatch >= 68) {
                vorschlag += Math.round(mit.starmatch) + "% astrologische Harmonie... ";
                showVorschlag = true;
            }
            if(mit.starmatch < 68 && mit.starmatch >= 51) {
                vorschlag += Math.round(mit.starmatch) + "% astrologische Harmonie... ";
                showVorschlag = true;
            }
            // Gemeinsamkeiten
            boolean gemeins = false;
            // esoterik and mySpiritual hold one flag character per interest index. Each index
            // where both hold "j" adds spiritList at that index, separated by commas. For esoterik
            // "jnj" and mySpiritual "jjj", entries 0 and 2 are listed. mySpiritual must be at
            // least as long as esoterik.
            String tmp = "Wir interessieren uns beide für ";
            for(int i=0; i < mit.esoterik.length(); i++) {
                if(mit.esoterik.substring(i, i+1).equals("j") &&
                        AstroloverApp.mySpiritual.substring(i, i+1).equals("j")) {
                    if(gemeins) tmp += ", ";
                    tmp += AstroloverApp.spiritList[i];
                    gemeins = true;
                }
            }
            // The closing period is always appended, but tmp is only used when at least one shared
            // interest was found.
            tmp += ". ";
            if(gemeins) {
                vorschlag += tmp;
                showVorschlag = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        // Marks the third menu entry (index 2) as selected while the chat is open.
        AstroloverApp.activity.selectMenu(2);
        // Avatars are loaded by URL through Picasso into the view the adapter supplies.
        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url) {
                Picasso.with(AstroloverApp.activity).load(url).into(imageView);
            }
        };

        firstMessage = (TextView) view.findViewById(R.id.firstMessage);
        send = (ImageButton) view.findViewById(R.id.send);
        button = (Button) view.findViewById(R.id.button);
        messages = new ArrayList<>();
        MessagesList messagesList = (MessagesList) view.findViewById(R.id.messagesList);

        // Custom bubble layouts for both directions, with a custom holder class for outgoing text.
        MessagesListAdapter.HoldersConfig holdersConfig = new MessagesListAdapter.HoldersConfig();
        holdersConfig.setIncomingTextLayout(R.layout.item_custom_incoming_message);
        holdersConfig.setOutcomingTextLayout(R.layout.item_custom_outcoming_message);
        holdersConfig.setOutcomingTextHolder(CustomOutcomingMessageViewHolder.class);
        // Messages whose author id is "1" count as the user's own, which matches myAuthor.
        adapter = new MessagesListAdapter<Message>("1", holdersConfig, imageLoader);
        messagesList.setAdapter(adapter);

        //CONNECTING EMOJICON
        emoji = (ImageView) view.findViewById(R.id.emoji);
        input = (EmojiconEditText) view.findViewById(R.id.input);

        // Ties the emoji toggle to the input so emoji can be inserted into the text field.
        emojIcon = new EmojIconActions(AstroloverApp.activity, view, input, (ImageView) view.findViewById(R.id.emoji));
        emojIcon.ShowEmojIcon();
        input.setUseSystemDefault(true);

        // Restores a draft saved by onPause. The key "message" + own userId + "+" + id is also
        // used when saving and when deleting after a send.
        SharedPreferences sharedPref = AstroloverApp.sharedPref;
        String msg = sharedPref.getString("message" + AstroloverApp.userId + "+" + id, "");
        if(msg.length() > 0) input.setText(msg);

        // A departed or blocked member gets an info line, and enableInput later refuses to enable
        // sending for them.
        if(status.equals("exuser")) {
            view.findViewById(R.id.info).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.info)).setText("Dieses Mitglied ist leider nicht mehr erreichbar.");
        }
        if(status.equals("gesperrt")) {
            view.findViewById(R.id.info).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.info)).setText("Dieses Mitglied wurde gesperrt.");
        }

        // Listener
        adapter.setOnMessageClickListener(new MessagesListAdapter.OnMessageClickListener<Message>() {
            @Override
            public void onMessageClick(Message message) {
                if(Integer.parseInt(message.getAuthor().id) == id) {
                    AstroloverApp.activeFragment = ShowProfileFragment.newInstance(new Integer(id).toString(), false, "", "", status);
                    FragmentManager fragmentManager = AstroloverApp.fragmentManager;
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    transaction.add(R.id.fragment_container, AstroloverApp.activeFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    AstroloverApp.activeFragment = MyProfile.newInstance(null, null);
                    FragmentManager fragmentManager = AstroloverApp.fragmentManager;
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    transaction.add(R.id.fragment_container, AstroloverApp.activeFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        // Without a picture URL the other author gets a bundled resource as avatar.
        if(pic == null) {
            Uri MyUri = Uri.parse("android.resource://de.velnonia.astrolover/2131230876");
            theOtherAuthor = new Author(new Integer(id).toString(), "Der Andere", MyUri.toString());
        } else {
            theOtherAuthor = new Author(new Integer(id).toString(), "Der Andere", pic);
        }

        // Fetches page loadNr (0 at this point) once the adapter and theOtherAuthor exist, which
        // the response handler relies on.
        loadMessages();

        view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // Empty input sends nothing.
                if(input.getText().length() == 0) return;
                Map<String, String> dataToSend = new HashMap<>();
                // The text is captured before the request, so the bubble shows what was sent.
                final String nachricht = input.getText().toString();
                dataToSend.put("firebaseId", AstroloverApp.firebaseUser.getUid());
                dataToSend.put("userId", new Integer(id).toString());
                dataToSend.put("nachricht", nachricht);
                dataToSend.put("type", type);
                dataToSend.put("astromatch", (new Long(astromatch)).toString());
                HttpPostAsyncTask taskDel = new HttpPostAsyncTask(dataToSend,
                        new AsyncResponse() {
                            @Override
                            public void processFinish(Object result) {
                                Log.e("PersHoro", "Result: " + result);
                                // Only the reply "1" counts as success; any other reply leaves the
                                // input and the draft as they are.
                                if(result.toString().equals("1")) {
                                    messageSend = true;
                                    // The bubble shows the text that was sent, whatever the
                                    // input holds by now.
                                    final Message message = new Message(new Integer(++messageId).toString(), nachricht, myAuthor, new Date(), "0");
                                    adapter.addToStart(message, true);
                                    input.setText("");
                                    // If this was the first message of the chat, input is
                                    // disabled. It is enabled again by addMessage or when
                                    // loadMessages finds a reply or more than one message.
                                    if (messages.size() == 0) enableInput(false);
                                    messages.add(0, message);
                                    SharedPreferences sharedPref = AstroloverApp.sharedPref;
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    // The draft is removed once it has been sent.
                                    editor.remove("message" + AstroloverApp.userId + "+" + id);
                                    editor.commit();
                                    // Chatmenu updaten
                                    try {
                                        if (AstroloverApp.chatsMenu != null && AstroloverApp.chatsMenu.tabs != null) {
                                            for (int i = 0; i < AstroloverApp.chatsMenu.tabs.size(); i++) {
                                                if (AstroloverApp.chatsMenu.tabs.get(i) instanceof ChatsFragment) {
                                                    for (int j = 0; j < ((ChatsFragment) AstroloverApp.chatsMenu.tabs.get(i)).dialogs.size(); j++) {
                                                        if (((ChatsFragment) AstroloverApp.chatsMenu.tabs.get(i)).dialogs.get(j).getId().equals(new Integer(id).toString())) {
                                                            ((ChatsFragment) AstroloverApp.chatsMenu.tabs.get(i)).dialogs.get(j).setUnreadCount(0);
                                                            ((ChatsFragment) AstroloverApp.chatsMenu.tabs.get(i)).dialogs.get(j).setLastMessage(message);
                                                            // The tab index is copied to a final local so the
                                                            // Runnable can read it; the adapter refresh runs on
                                                            // the UI thread.
                                                            final int it = i;
                                                            AstroloverApp.activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (((ChatsFragment) AstroloverApp.chatsMenu.tabs.get(it)).dialogsListAdapter != null) {
                                                                        ((ChatsFragment) AstroloverApp.chatsMenu.tabs.get(it)).dialogsListAdapter.notifyDataSetChanged();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {}
                                }
                            }
                        });
                // The request runs asynchronously; processFinish handles the reply.
                taskDel.execute(new String[]{AstroloverApp.baseUrl + "/sendMessage.php"});
            }
        });

        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // Appends the suggestion to the text already typed rather than replacing it.
                input.setText(input.getText().toString() + vorschlag);
            }
        });

        // The adapter reports the next page when the user scrolls to older messages; that page
        // number is stored and fetched.
        adapter.setLoadMoreListener(new MessagesListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadNr = page;
                loadMessages();
            }
        });

        return view;
    }

    /**
     * Fetches one page of messagesPerLoad messages for page loadNr and handles the reply. It does
     * nothing without a signed-in user.
     */
    private void loadMessages() {
        if(AstroloverApp.firebaseUser == null) return;
        Map<String, String> dataToSend = new HashMap<>();
        dataToSend.put("firebaseId", AstroloverApp.firebaseUser.getUid());
        dataToSend.put("userId", new Integer(id).toString());
        dataToSend.put("loadNr", new Integer(loadNr).toString());
        dataToSend.put("messagesPerLoad", new Integer(messagesPerLoad).toString());
        HttpPostAsyncTask task = new HttpPostAsyncTask(dataToSend,
                new AsyncResponse() {
                    @Override
                    public void processFinish(Object result) {
                        Log.e("Chat", "Result: " + result);
                        // "block" means the other member deleted the chat; a popup is shown and
                        // the chat is closed.
                        if(result.equals("block")) {
                            AstroloverApp.showCancelablePopup("Nicht möglich", "Der Benutzer hat den Chat gelöscht.");
                            AstroloverApp.fragmentManager.popBackStackImmediate();
                        } else if((result.toString().length() >= 7) && (result.toString().substring(0, 5).equals("limit"))) {
                            AstroloverApp.showCancelablePopup("Nicht möglich",
                                    "Du hast bereits Deine maximale Anzahl an Kontaktaufnahmen von " +
                                    result.toString().substring(result.toString().indexOf(" ") + 1) + " pro Tag erreicht.");
                            AstroloverApp.fragmentManager.popBackStackImmediate();
                        } else {
                            try {
                                ArrayList<Message> newMes = new ArrayList<Message>();
                                // Any other reply is parsed as a JSON array of messages; a parse
                                // error falls to the catch below and nothing is added.
                                JSONArray json = new JSONArray((String) result);
                                for (int i = 0; i < json.length(); i++) {
                                    JSONObject jsonobject = json.getJSONObject(i);
                                    GregorianCalendar cal = null;
                                    // zeit is read at fixed positions: year 0-3, month 5-6, day
                                    // 8-9, hour 11-12, minute 14-15, second 17-18. One is
                                    // subtracted from the month because GregorianCalendar months
                                    // start at 0.
                                    if (jsonobject.get("zeit") != JSONObject.NULL) {
                                        cal = new GregorianCalendar(
                                                Integer.parseInt(jsonobject.getString("zeit").substring(0, 4)),
                                                Integer.parseInt(jsonobject.getString("zeit").substring(5, 7)) - 1,
                                                Integer.parseInt(jsonobject.getString("zeit").substring(8, 10)),
                                                Integer.parseInt(jsonobject.getString("zeit").substring(11, 13)),
                                                Integer.parseInt(jsonobject.getString("zeit").substring(14, 16)),
                                                Integer.parseInt(jsonobject.getString("zeit").substring(17, 19))
                                        );
                                    }
                                    Author a;
                                    // A message whose sender "von" is the other member's id
                                    // belongs to them; any other sender is treated as the user.
                                    if (id == jsonobject.getInt("von")) {
                                        a = theOtherAuthor;
                                    } else {
                                        a = myAuthor;
                                    }
                                    // Ids restart at 0 for every loaded page. The id given to a
                                    // sent message is a separate local counter.
                                    // A message without a time gets no creation date.
                                    Message mess = new Message(new Integer(i).toString(), jsonobject.getString("nachricht"), a, cal == null ? null : cal.getTime(), jsonobject.getString("gelesen"));
                                    // Each page goes to the end of the local list, after messages
                                    // already held.
                                    messages.add(mess);
                                    newMes.add(mess);
                                }
                                // The suggestion button is only ever made visible here, when the
                                // chat has fewer than 10 messages and a suggestion exists.
                                if (messages.size() < 10 && showVorschlag) button.setVisibility(View.VISIBLE);
                                // Input is enabled if the only message came from the other member,
                                // if there is more than one message, or if there are none. A
                                // single message from the user leaves input as it was, so after a
                                // first message the user waits for a reply.
                                if(messages.size() == 1 &&
                                        messages.get(0).getAuthor().getId().equals(new Integer(id).toString())) enableInput(true);
                                if(messages.size() > 1) enableInput(true);
                                // The first-message hint shows only for an empty chat.
                                if (messages.size() == 0) {
                                    firstMessage.setVisibility(View.VISIBLE);
                                    enableInput(true);
                                } else {
                                    firstMessage.setVisibility(View.GONE);
                                }
                                // When the chat holds exactly two messages and either one, not
                                // written by the user, contains the horoscope phrase, confetti and
                                // a shimmer text are played.
                                if(messages.size() == 2 &&
                                        ((messages.get(0).getText().contains("Spätestens jetzt sind alle Horoskoptexte") &&
                                        !messages.get(0).getAuthor().getId().equals("1")) ||
                                        (messages.get(1).getText().contains("Spätestens jetzt sind alle Horoskoptexte") &&
                                        !messages.get(1).getAuthor().getId().equals("1")))) {
                                    // Confetti in the theme colours and white is emitted in all
                                    // directions from a line just above the top edge, 50 px wider
                                    // on each side. It streams 300 particles per second for 3500
                                    // ms, and each particle fades out after 2000 ms.
                                    KonfettiView konfettiView = (KonfettiView) AstroloverApp.activity.findViewById(R.id.viewKonfetti);
                                    konfettiView.build()
                                            .addColors(AstroloverApp.activity.getResources().getColor(R.color.colorPrimaryLighter),
                                                    AstroloverApp.activity.getResources().getColor(R.color.colorPrimaryLight),
                                                    AstroloverApp.activity.getResources().getColor(R.color.colorPrimary),
                                                    AstroloverApp.activity.getResources().getColor(R.color.colorPrimaryDark),
                                                    Color.WHITE)
                                            .setDirection(0.0, 359.0)
                                            .setSpeed(1f, 5f)
                                            .setFadeOutEnabled(true)
                                            .setTimeToLive(2000L)
                                            .addShapes(Shape.RECT, Shape.CIRCLE)
                                            .addSizes(new Size(12, 5f))
                                            .setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f)
                                            .streamFor(300, 3500L);
                                    // The shimmer text fades in over 1000 ms; when that ends it
                                    // waits 4000 ms and fades out over 1000 ms.
                                    final ShimmerTextView tv = (ShimmerTextView) AstroloverApp.activity.findViewById(R.id.shimmer_tv);
                                    Shimmer shimmer = new Shimmer();
                                    shimmer.start(AstroloverApp.activity.findViewById(R.id.shimmer_tv));
                                    tv.animate().alpha(1).setDuration(1000).setListener(new Animator.AnimatorListener()
                                    {
                                        @Override
                                        public void onAnimationStart(Animator animator)
                                        {
                                            // Do nothing
                                        }
                                        @Override
                                        public void onAnimationEnd(Animator animator)
                                        {
                                            tv.animate().alpha(0).setStartDelay(4000).setDuration(1000);
                                        }
                                        @Override
                                        public void onAnimationCancel(Animator animator)
                                        {
                                            // Do nothing
                                        }
                                        @Override
                                        public void onAnimationRepeat(Animator animator)
                                        {
                                            // Do nothing
                                        }
                                    });
                                }
                                // Loaded messages are added at the end of the adapter list, where
                                // older messages go, and the unread count is refreshed afterwards.
                                if(newMes.size() > 0) adapter.addToEnd(newMes, false);
                                AstroloverApp.activity.updateUnread();
                            } catch (Exception e) {
                                // Parse or field errors are only logged; the list keeps what it
                                // had.
                                Log.e("PersHoro", "Exception: " + e);
                            }
                        }
                    }
                });
        task.execute(new String[]{AstroloverApp.baseUrl + "/getChat.php"});
    }

    /**
     * Tells the server a message was read; the reply is ignored. The parameter id is the message
     * id and hides the member id field.
     */
    public void setRead(String id) {
        Map<String, String> dataToSend = new HashMap<>();
        dataToSend.put("messageId", id);
        HttpPostAsyncTask taskDel = new HttpPostAsyncTask(dataToSend,
                new AsyncResponse() {
                    @Override
                    public void processFinish(Object result) {

                    }
                });
        taskDel.execute(new String[]{AstroloverApp.baseUrl + "/setRead.php"});
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a non-empty input is saved, under the same key that onCreateView reads.
        if(input.getText().toString().length() > 0) {
            SharedPreferences sharedPref = AstroloverApp.sharedPref;
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("message" + AstroloverApp.userId + "+" + id, input.getText().toString());
            editor.commit();
        }
        // If this chat was opened from a match and nothing was sent, the match is reported once;
        // clearing match stops a second report on a later pause.
        if(match && !messageSend) {
            match = false;
            AstroloverApp.sendMatch(id, type);
        }
    }

    /**
     * Enabling is refused for departed or blocked members, while disabling always applies, so
     * sending stays hidden for them.
     */
    private void enableInput(boolean aktiv) {
        if(aktiv) {
            if(status.equals("exuser") || status.equals("gesperrt")) return;
            send.setVisibility(View.VISIBLE);
            input.setEnabled(aktiv);
            emoji.setClickable(aktiv);
        } else {
            send.setVisibility(View.GONE);
            input.setEnabled(aktiv);
            emoji.setClickable(aktiv);
        }
    }

    /**
     * Adds a message from outside this class on the UI thread. Each such message gets id "2" and
     * read flag "1", and its author is built from the given id and image. It then enables input,
     * hides the hint and marks the message read on the server. The parameter id is the sender's id
     * and hides the member id field.
     */
    public void addMessage(final String message, final String id, final String image, final String messageId) {
        AstroloverApp.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Message message1 = new Message("2", message, new Author(id, "", image), new Date(), "1");
                adapter.addToStart(message1, true);
                messages.add(0, message1);
                enableInput(true);
                firstMessage.setVisibility(View.GONE);
                setRead(messageId);
            }
        });
    }

}
