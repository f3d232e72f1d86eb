/*
 * Announces a mutual match between the signed-in user and another member, showing both pictures
 * and names. A heart or friends symbol depends on type. The single button's action depends on
 * first: with "message" it opens a chat fragment in the main activity and switches the menu, and
 * otherwise it is relabelled "zum Profil" and only closes. In message mode, closing without
 * opening the chat reports the match through AstroloverApp.sendMatch in onDismiss.
 */
package de.velnonia.astrolover.Search;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.Chat.ChatFragment;
import de.velnonia.astrolover.R;

public class MatchDialog extends DialogFragment {
    private int id = 0;
    private String pic;
    private String benutzername;
    private String gender = "m";
    private String type;
    private String first;

    /**
     * Set by the chat button and read in onDismiss to skip sendMatch once the chat was opened.
     */
    private boolean toMessage = false;

    public static MatchDialog newInstance(int id, String benutzername,String pic, String gender, String type, String first) {
        MatchDialog f = new MatchDialog();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("pic", pic);
        args.putString("benutzername", benutzername);
        args.putString("gender",gender);
        args.putString("type", type);
        args.putString("first",first);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getArguments().getInt("id");
        pic = getArguments().getString("pic");
        benutzername = getArguments().getString("benutzername");
        gender = getArguments().getString("gender");
        type = getArguments().getString("type");
        first = getArguments().getString("first");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_match, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView) rootView.findViewById(R.id.banner)).setText("Match");

        // Own picture: the stored picture URL first, else the Facebook Graph picture for fbId;
        // with neither, the layout's image stays.
        if (AstroloverApp.myPic1.length()>0) {
            Picasso.with(AstroloverApp.activity).load(AstroloverApp.myPic1).into((ImageView)rootView.findViewById(R.id.pic1));
        } else if (AstroloverApp.fbId.length()>0) {
            Picasso.with(AstroloverApp.activity).load("https://graph.facebook.com/" + AstroloverApp.fbId + "/picture?type=large").into((ImageView)rootView.findViewById(R.id.pic1));
        }
        ((TextView) rootView.findViewById(R.id.name1)).setText(AstroloverApp.myUsername);

        // Null or empty pic falls back to a placeholder: "m" gives the male one, and any other
        // gender the female one.
        if (pic != null && pic.length() > 0){
            Picasso.with(AstroloverApp.activity).load(pic).into((ImageView) rootView.findViewById(R.id.pic2));
        } else {
            if (gender.equals("m")) {
                ((ImageView) rootView.findViewById(R.id.pic2)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.default_bild_m));
            } else {
                ((ImageView) rootView.findViewById(R.id.pic2)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.default_bild_w));
            }
        }
        ((TextView)rootView.findViewById(R.id.name2)).setText(benutzername);

        // first decides the button: only "message" opens the chat, and any other value turns it
        // into a plain close button.
        if (first.equals("message")) {
            rootView.findViewById(R.id.nachricht).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Must be set before dismiss(), because dismissing triggers onDismiss, which
                    // reads it to avoid sending the match.
                    toMessage = true;
                    // The chat becomes the app's active fragment and is added over the container
                    // with a fade, on the back stack so Back returns; menu entry 2 is selected
                    // afterwards.
                    AstroloverApp.activeFragment = ChatFragment.newInstance(id, pic, true, type, 0L, "");
                    FragmentTransaction fragmentTransaction = AstroloverApp.fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    fragmentTransaction.add(R.id.fragment_container, AstroloverApp.activeFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    AstroloverApp.activity.selectMenu(2);
                    dismiss();
                }
            });
        } else {
            ((Button)rootView.findViewById(R.id.nachricht)).setText("zum Profil");
            rootView.findViewById(R.id.nachricht).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // "love" shows the red heart; every other type shows the friends icon.
        if (type.equals("love")) {
            ((ImageView) rootView.findViewById(R.id.symbol)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_rot));
        } else {
            ((ImageView) rootView.findViewById(R.id.symbol)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.ic_friends));
        }

        ((TextView)rootView.findViewById(R.id.info)).setText("Ihr gefallt Euch gegenseitig, also trau Dich und schreibe " + benutzername + " eine Nachricht! :)");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Full screen width with a height that wraps the content.
        getDialog().getWindow().setLayout(new Double(AstroloverApp.getScreenWidth()).intValue(),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only in message mode and only when the chat was not opened, e.g. via the close button,
        // the match is sent with id and type.
        if (!toMessage && first.equals("message")) {
            AstroloverApp.sendMatch(id, type);
        }
    }
}
