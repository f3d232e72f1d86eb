/*
 * Builds the basic profile form for two modes, chosen by the from argument. In "registration" mode
 * it prefills the form from the Facebook provider entry and sets defaults. In "menu" mode it loads
 * the current profile from AstroloverApp and locks the fields that may not change. Widget
 * listeners copy choices into fields of this class or straight into AstroloverApp. The save button
 * validates the form, sets up the notification channel, stores the sound choice and then calls
 * sendData, which posts everything and writes the server's answer back into AstroloverApp.
 */
package de.velnonia.astrolover.EditProfile;

import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.firebase.iid.FirebaseInstanceId;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.MainActivity;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Utils.AsyncResponse;
import de.velnonia.astrolover.Utils.HttpPostAsyncTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BasicSettings extends Fragment {
    /**
     * Bundle keys for the four newInstance arguments, read back in onCreate in the same order.
     */
    private static final String ARG_PARAM0 = "param0";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * The mode-specific blocks and the save path compare this only against "registration" and
     * "menu", so any other value skips both.
     */
    private String from;
    private String gender;
    private String birthday;
    private String location;
    private String email;
    /**
     * Set only by the username watcher; prefilling the field with setText also fires that watcher,
     * so a prefilled name lands here too.
     */
    private String username;
    private EditText birthtown;
    private EditText lifetown;
    private RadioGroup group;
    private EditText empfohlen;
    private TextView empfohlenHead;
    /**
     * Becomes true when a birth time is picked or the birth-town picker is opened; it decides
     * which birth-time source sendData uses and whether a menu save ends in a fresh login.
     */
    private boolean timeChanged = false;
    private RadioGroup messageGroup;
    private RadioGroup tonGroup;
    private OnFragmentInteractionListener mListener;
    /**
     * Both default to true and are overwritten by the radio-group listeners, and in menu mode by
     * the stored profile values.
     */
    private boolean messageAll = true;
    private boolean ton = true;
    /**
     * A field initializer, so AstroloverApp.activity must already be set when the fragment object
     * is constructed, not just when it is shown.
     */
    private NotificationManager notificationManager = (NotificationManager) AstroloverApp.activity.getSystemService(Context.NOTIFICATION_SERVICE);
    private PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();

    public BasicSettings() {
    }

    /**
     * Puts the arguments in a Bundle rather than constructor fields, because the framework hands
     * the same Bundle back through getArguments when it recreates the fragment.
     */
    public static BasicSettings newInstance(String from, String gender, String birthday, String location) {
        BasicSettings fragment = new BasicSettings();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM0, from);
        args.putString(ARG_PARAM1, gender);
        args.putString(ARG_PARAM2, birthday);
        args.putString(ARG_PARAM3, location);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments (plain constructor) from stays null, and onCreateView then fails at
        // its first from.equals call.
        if (getArguments() != null) {
            from = getArguments().getString(ARG_PARAM0);
            gender = getArguments().getString(ARG_PARAM1);
            birthday = getArguments().getString(ARG_PARAM2);
            location = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_basic_settings, container, false);

        EditText usernameEdit = view.findViewById(R.id.username);
        // The name is read in afterTextChanged, once the edit has been applied.
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable newName) {
                username = newName.toString();
            }
        });


        final EditText birthtimeEdit = view.findViewById(R.id.birthtime);
        // Not focusable, so a tap fires the click listener and opens the time picker instead of
        // the keyboard; the town and registration birthday fields use the same trick.
        birthtimeEdit.setFocusable(false);

        final EditText birthdayEdit = view.findViewById(R.id.birthday);

        // Writes the hour and minute into the shared myBirthtime calendar and mirrors them in
        // myBirthHour and myBirthMinute, so both sources agree after a pick.
        TimePickerDialog.OnTimeSetListener birthtimeSetListener = (view1, hourOfDay, minute) -> {
            AstroloverApp.myBirthtime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            AstroloverApp.myBirthtime.set(Calendar.MINUTE, minute);
            String myFormat = "HH:mm";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
            birthtimeEdit.setText(sdf.format(AstroloverApp.myBirthtime.getTime()));
            AstroloverApp.myBirthHour = hourOfDay;
            AstroloverApp.myBirthMinute = minute;
            timeChanged = true;
        };
        birthtimeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on the calendar's current hour and minute with the 24-hour flag, which
                // matches the HH:mm text format.
                new TimePickerDialog(AstroloverApp.activity, TimePickerDialog.THEME_HOLO_LIGHT, birthtimeSetListener, AstroloverApp.myBirthtime.get(Calendar.HOUR_OF_DAY),
                        AstroloverApp.myBirthtime.get(Calendar.MINUTE), true).show();

            }
        });

        birthtown = view.findViewById(R.id.birthlocation);
        birthtown.setFocusable(false);
        birthtown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Marks the birth field as the requester (the home-town field sets 2) because
                    // both launch with the same PLACE_PICKER_REQUEST code. Any exception from
                    // building or launching the picker is caught and the tap does nothing.
                    AstroloverApp.picker = 1;
                    builder = new PlacePicker.IntentBuilder();
                    // Opening the birth-town picker counts as a time change, so sendData sends the
                    // calendar's hour and minute, and a menu save then calls login.
                    timeChanged = true;
                    AstroloverApp.activity.startActivityForResult(builder.build(AstroloverApp.activity), MainActivity.PLACE_PICKER_REQUEST);
                } catch (Exception e) {

                }
            }
        });

        group = view.findViewById(R.id.gender);

        // Writes the gender straight into AstroloverApp.myGender, which sendData sends. The check
        // calls below also fire this listener.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio1_1:
                        AstroloverApp.myGender = "m";
                        break;
                    case R.id.radio1_2:
                        AstroloverApp.myGender = "w";
                        break;
                }
            }
        });

        // Gender can only be chosen once; lock the choice if already known
        if (AstroloverApp.myGender.equals("m")) {
            group.check(R.id.radio1_1);
            group.setAlpha((float) 0.5);
            view.findViewById(R.id.radio1_1).setEnabled(false);
            view.findViewById(R.id.radio1_2).setEnabled(false);
        }
        if (AstroloverApp.myGender.equals("w")) {
            group.check(R.id.radio1_2);
            group.setAlpha((float) 0.5);
            view.findViewById(R.id.radio1_1).setEnabled(false);
            view.findViewById(R.id.radio1_2).setEnabled(false);
        }

        lifetown = view.findViewById(R.id.lifelocation);
        lifetown.setFocusable(false);
        lifetown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AstroloverApp.picker = 2;
                    builder = new PlacePicker.IntentBuilder();
                    AstroloverApp.activity.startActivityForResult(builder.build(AstroloverApp.activity), MainActivity.PLACE_PICKER_REQUEST);
                } catch (Exception e) {

                }
            }
        });


        empfohlenHead = view.findViewById(R.id.empfohlenHead);
        empfohlen = view.findViewById(R.id.empfohlen);
        // A stored recommender is URL-decoded for display and the field is disabled. sendData then
        // omits empfohlenEnabled, because it is sent only while the field is still editable.
        if (AstroloverApp.myRecommendedBy.length() > 0) {
            empfohlen.setText(Uri.decode(AstroloverApp.myRecommendedBy));
            empfohlen.setEnabled(false);
        }

        messageGroup = view.findViewById(R.id.message);
        // The two radio groups only update messageAll and ton; nothing is sent until the save
        // button is pressed.
        messageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio3_1:
                        messageAll = true;
                        break;
                    case R.id.radio3_2:
                        messageAll = false;
                        break;
                }
            }
        });

        tonGroup = view.findViewById(R.id.ton);
        tonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio2_1:
                        ton = true;
                        break;
                    case R.id.radio2_2:
                        ton = false;
                        break;
                }
            }
        });

        // Registration mode: prefill from Facebook, allow the birthday to be picked, and preselect
        // both radio groups.
        if (from.equals("registration")) {
            // Assumes the provider list has an entry at index 1 and treats it as the external
            // login provider.
            if (AstroloverApp.firebaseUser.getProviderData().get(1).getProviderId().equals("facebook.com")) {
                AstroloverApp.myEmail = (AstroloverApp.firebaseUser.getProviderData().get(1).getEmail());
                AstroloverApp.fbId = AstroloverApp.firebaseUser.getProviderData().get(1).getUid();
                String username = AstroloverApp.firebaseUser.getProviderData().get(1).getDisplayName();
                // Suggest the first name, plus the birth year if known
                int space = username.indexOf(" ");
                String firstName = space < 0 ? username : username.substring(0, space);
                // Example: display name "Alex Lee" with birthday "03/15/1990" gives the username
                // "Alex1990", because substring(6) is the year. A birthday of 6 characters or
                // fewer gives just "Alex".
                if (birthday.length() > 6) {
                    ((EditText) view.findViewById(R.id.username)).setText(firstName + birthday.substring(6));
                } else {
                    ((EditText) view.findViewById(R.id.username)).setText(firstName);
                }
            }

            birthdayEdit.setFocusable(false);
            // Writes only year, month and day into myBirthtime, so a birth time chosen earlier is
            // kept.
            DatePickerDialog.OnDateSetListener date = (view1, year, monthOfYear, dayOfMonth) -> {
                AstroloverApp.myBirthtime.set(year, monthOfYear, dayOfMonth);
                birthdayEdit.setText(SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(AstroloverApp.myBirthtime.getTime()));
            };
            birthdayEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(AstroloverApp.activity, DatePickerDialog.THEME_HOLO_LIGHT, date, AstroloverApp.myBirthtime.get(Calendar.YEAR),
                            AstroloverApp.myBirthtime.get(Calendar.MONTH),
                            AstroloverApp.myBirthtime.get(Calendar.DAY_OF_MONTH));
                    // Users must be at least 18 years old
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.YEAR, -18);
                    // Example: opened on a given day, the latest date that can be picked is that
                    // same day 18 years earlier.
                    datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());

                    datePickerDialog.show();
                }
            });

            // birthday is expected as MM/dd/yyyy
            if (birthday.length() > 6) {
                // Example: "03/15/1990" sets year 1990, month 3 - 1 = 2 (Calendar months start at
                // 0, so March) and day 15.
                AstroloverApp.myBirthtime.set(Integer.parseInt(birthday.substring(6)), Integer.parseInt(birthday.substring(0, 2)) - 1, Integer.parseInt(birthday.substring(3, 5)));
                birthdayEdit.setText(SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(AstroloverApp.myBirthtime.getTime()));
            }

            view.findViewById(R.id.wrong).setVisibility(View.VISIBLE);

            // Checking these buttons fires the listeners, so messageAll and ton are explicitly
            // true for a new registration.
            messageGroup.check(R.id.radio3_1);
            tonGroup.check(R.id.radio2_1);
        }

        // The address is captured in onTextChanged. The setText just below fires the watcher, so
        // the stored email becomes the starting value of email.
        EditText emailEdit = view.findViewById(R.id.email);
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                email = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable newEmail) {
            }
        });
        ((EditText) view.findViewById(R.id.email)).setText(AstroloverApp.myEmail);


        // Menu mode: show the saved profile, relabel the button and hide the recommender field.
        if (from.equals("menu")) {
            view.findViewById(R.id.heading).setVisibility(View.GONE);
            view.findViewById(R.id.site_no).setVisibility(View.GONE);

            ((Button) view.findViewById(R.id.button)).setText("Speichern");

            ((EditText) view.findViewById(R.id.username)).setText(AstroloverApp.myUsername);
            // The username may only be changed once every 6 months
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, -6);
            // Example: a name changed two months ago is after the date six months back, so the
            // field is disabled. One changed seven months ago stays editable and shows a warning
            // popup when the field gains focus.
            if (AstroloverApp.benutzernameChanged.after(c.getTime())) {
                ((EditText) view.findViewById(R.id.username)).setEnabled(false);
            } else {
                ((EditText) view.findViewById(R.id.username)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            AstroloverApp.showCancelablePopup("Vorsicht", "Du kannst den Benutzernamen nur einmal alle 6 Monate ändern.");
                        }
                    }
                });
            }

            // The birthday is only shown in menu mode; it cannot be changed here.
            birthdayEdit.setText(SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(AstroloverApp.myBirthtime.getTime()));
            birthdayEdit.setEnabled(false);

            // A myBirthHour of -1 leaves the time field empty.
            if (AstroloverApp.myBirthHour != -1) {
                String myFormat = "HH:mm";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                birthtimeEdit.setText(sdf.format(AstroloverApp.myBirthtime.getTime()));
            }
            view.findViewById(R.id.birthheadinng).setVisibility(View.VISIBLE);
            view.findViewById(R.id.birthlocation).setVisibility(View.VISIBLE);

            if (AstroloverApp.myBirthTown != null && AstroloverApp.myBirthTown.length() > 0) {
                // A stored town with exactly four comma-separated parts ("city,country,lat,lon")
                // is shortened to "city, country", like the home town below. Any other shape is
                // shown whole.
                if (AstroloverApp.myBirthTown.split(",").length == 4) {
                    // Example: "Berlin,Germany,52.52,13.40" splits into four parts and is shown as
                    // "Berlin, Germany".
                    birthtown.setText(AstroloverApp.myBirthTown.split(",")[0] + ", " + AstroloverApp.myBirthTown.split(",")[1]);
                } else {
                    birthtown.setText(AstroloverApp.myBirthTown);
                }

            }


            if (AstroloverApp.myHometown != null && AstroloverApp.myHometown.length() > 0) {
                if (AstroloverApp.myHometown.split(",").length == 4) {
                    lifetown.setText(AstroloverApp.myHometown.split(",")[0] + ", " + AstroloverApp.myHometown.split(",")[1]);
                } else {
                    lifetown.setText(AstroloverApp.myHometown);
                }
            }

            // Copies the stored values into the fields and then checks the matching buttons, whose
            // listeners write the same values back.
            messageAll = AstroloverApp.myReceiveMessagesFromAll;
            if (messageAll) {
                messageGroup.check(R.id.radio3_1);
            } else {
                messageGroup.check(R.id.radio3_2);
            }

            ton = AstroloverApp.myWithSound;
            if (ton) {
                tonGroup.check(R.id.radio2_1);
            } else {
                tonGroup.check(R.id.radio2_2);
            }

            empfohlenHead.setVisibility(View.GONE);
            empfohlen.setVisibility(View.GONE);

        }


        // Validation stops at the first failure and shows one popup. Only when every check passes
        // are the channel, the preference and the network call touched.
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the widgets' current text, not the cached fields. The username needs at
                // least 4 characters and the home town at least 3.
                if (((EditText) view.findViewById(R.id.username)).getText().length() < 4) {
                    AstroloverApp.showCancelablePopup("Fehler", "Bitte gib einen Benutzernamen mit min. 4 Stellen an.");
                    return;
                }
                if (((EditText) view.findViewById(R.id.birthday)).getText().length() == 0) {
                    AstroloverApp.showCancelablePopup("Fehler", "Bitte gib dein Geburtsdatum an.");
                    return;
                }
                if (((EditText) view.findViewById(R.id.lifelocation)).getText().length() < 3) {
                    AstroloverApp.showCancelablePopup("Fehler", "Bitte gib deinen Wohnort an.");
                    return;
                }
                if (!((RadioButton) view.findViewById(R.id.radio1_1)).isChecked() && !((RadioButton) view.findViewById(R.id.radio1_2)).isChecked()) {
                    AstroloverApp.showCancelablePopup("Fehler", "Bitte wähle Dein Geschlecht!");
                    return;
                }
                // An empty email is allowed; a non-empty one must fully match Android's email
                // pattern.
                if (!TextUtils.isEmpty(email) && !BasicSettings.isValidEmail(email)) {
                    AstroloverApp.showCancelablePopup("Fehler", "E-Mail Adresse hat falsches Format.");
                    return;
                }
                // Notification channels exist only from Android O on, so older devices skip
                // straight to saving.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On registration, a channel is created to match the sound choice: low
                    // importance without sound, high importance with it.
                    if (from.equals("registration")) {
                        int priority;
                        String channelId;
                        if (ton == false) {
                            priority = NotificationManager.IMPORTANCE_LOW;
                            channelId = "nachrichtenLow";
                        } else {
                            priority = NotificationManager.IMPORTANCE_HIGH;
                            channelId = "nachrichtenUrgent";
                        }
                        AstroloverApp.createNotificationChannel(channelId, priority);
                    }
                    // Sound setting changed: replace the notification channel
                    if (from.equals("menu") && ton != AstroloverApp.myWithSound) {
                        // The old channel is deleted and a new one created under a different ID,
                        // because an existing channel's importance cannot be raised by the app.
                        // Example: turning sound off deletes "nachrichtenUrgent" and creates
                        // "nachrichtenLow".
                        int priority;
                        String newChannelId;
                        if (AstroloverApp.myWithSound) {
                            priority = NotificationManager.IMPORTANCE_LOW;
                            newChannelId = "nachrichtenLow";
                            notificationManager.deleteNotificationChannel("nachrichtenUrgent");
                        } else {
                            priority = NotificationManager.IMPORTANCE_HIGH;
                            newChannelId = "nachrichtenUrgent";
                            notificationManager.deleteNotificationChannel("nachrichtenLow");
                        }

                        AstroloverApp.createNotificationChannel(newChannelId, priority);
                    }
                }

                SharedPreferences.Editor editor = AstroloverApp.sharedPref.edit();
                editor.putBoolean("ton", ton);
                // commit writes synchronously, so the sound choice is stored before the request
                // starts.
                editor.commit();
                sendData();
            }
        });

        return view;
    }

    /**
     * Requires a non-null argument; the save path calls it only after TextUtils.isEmpty has ruled
     * out null and empty.
     */
    public static boolean isValidEmail(CharSequence target) {
        return (Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * Both setters need onCreateView to have run, since the EditText fields are assigned there.
     */
    public void setBirthtown(String town) {
        birthtown.setText(town);
    }

    public void setLifetown(String town) {
        lifetown.setText(town);
    }

    /**
     * Collects the profile into a string map, posts it to updateSettingsBasic.php and handles the
     * reply on completion. It reads both fields of this class and global AstroloverApp state, so
     * it must run after the button checks.
     */
    private void sendData() {
        Map<String, String> form = new HashMap<>();
        form.put("from", from);
        form.put("firebaseId", AstroloverApp.firebaseUser.getUid());
        form.put("fbId", AstroloverApp.fbId);
        // Credential and the three tel values are sent only on registration.
        if (from.equals("registration")) {
            form.put("firebaseCredential", AstroloverApp.credential);
            form.put("tel1", AstroloverApp.tel1);
            form.put("tel2", AstroloverApp.tel2);
            form.put("tel3", AstroloverApp.tel3);
        }
        form.put("email", email);
        form.put("geschlecht", AstroloverApp.myGender);
        // benutzernameChanged is set once the server has confirmed the new name.
        if (!username.equals(AstroloverApp.myUsername)) {
            form.put("benutzername", username);
        }

        // Calendar months start at 0, so the month gets +1. Example: March is stored as 2 and sent
        // as "3".
        form.put("tag", ((Integer) AstroloverApp.myBirthtime.get(Calendar.DAY_OF_MONTH)).toString());
        form.put("monat", ((Integer) (AstroloverApp.myBirthtime.get(Calendar.MONTH) + 1)).toString());
        form.put("jahr", ((Integer) AstroloverApp.myBirthtime.get(Calendar.YEAR)).toString());
        // Without a pick, the stored hour and minute are sent as they are, including -1 when the
        // hour is unknown.
        if (timeChanged) {
            form.put("minute", ((Integer) AstroloverApp.myBirthtime.get(Calendar.MINUTE)).toString());
            form.put("stunde", ((Integer) AstroloverApp.myBirthtime.get(Calendar.HOUR_OF_DAY)).toString());
        } else {
            form.put("stunde", ((Integer) AstroloverApp.myBirthHour).toString());
            form.put("minute", ((Integer) AstroloverApp.myBirthMinute).toString());
        }
        form.put("ort", AstroloverApp.myBirthTown);
        form.put("homeTown", AstroloverApp.myHometown);
        form.put("empfohlen", empfohlen.getText().toString());
        // Includes the current Firebase messaging token so the server has it with the profile.
        form.put("firebaseToken", FirebaseInstanceId.getInstance().getToken());
        if (messageAll) {
            form.put("receiveMessagesFromAll", "1");
        } else {
            form.put("receiveMessagesFromAll", "0");
        }
        // Sends the chosen ton; it is copied into myWithSound after the response.
        if (ton) {
            form.put("mitTon", "1");
        } else {
            form.put("mitTon", "0");
        }
        if (empfohlen.isEnabled()) {
            form.put("empfohlenEnabled", "1");
        }

        // Runs asynchronously; processFinish casts the response object to String and logs it
        // before branching on mode.
        new HttpPostAsyncTask(form, new AsyncResponse() {
            @Override
            public void processFinish(Object o) {
                String data = (String) o;
                Log.e("BasicSettings:", "data: " + data);
                if (from.equals("menu")) {
                    // In menu mode only the reply "1" counts as success; any other reply is shown
                    // in an error popup.
                    if (o.toString().equals("1")) {
                        if (!username.equals(AstroloverApp.myUsername)) {
                            AstroloverApp.benutzernameChanged = new Date();
                        }
                        AstroloverApp.myUsername = username;
                        AstroloverApp.myEmail = email;

                        // Force a refresh of search and party data
                        Calendar c = Calendar.getInstance();
                        // Setting both timestamps 24 hours back makes them look stale.
                        c.add(Calendar.HOUR_OF_DAY, -24);
                        AstroloverApp.lastSearchUpdate = c.getTime();
                        AstroloverApp.lastPartyUpdate = c.getTime();

                        // A changed birth time or place triggers a new login with an empty
                        // argument; otherwise a click on button1layout is simulated to move on.
                        if (timeChanged) {
                            AstroloverApp.login("");
                        } else {
                            AstroloverApp.activity.findViewById(R.id.button1layout).performClick();
                        }

                    } else {
                        AstroloverApp.showCancelablePopup("Fehler", data);
                    }

                } else {
                    // On registration the server answers with the new user id
                    if (TextUtils.isDigitsOnly(o.toString())) {
                        // A digits-only reply is stored as userId, the name-change date starts now
                        // and the next fragment, SearchSettings, replaces this one.
                        AstroloverApp.userId = o.toString();
                        AstroloverApp.benutzernameChanged = new Date();
                        AstroloverApp.myUsername = username;
                        AstroloverApp.myEmail = email;
                        AstroloverApp.myRecommendedBy = empfohlen.getText().toString();

                        AstroloverApp.activeFragment = SearchSettings.newInstance("registration", null);

                        FragmentTransaction transaction = AstroloverApp.fragmentManager.beginTransaction();
                        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                        transaction.replace(R.id.fragment_container, AstroloverApp.activeFragment);
                        transaction.commit();
                    } else {
                        AstroloverApp.showCancelablePopup("Fehler", data);
                    }
                }
                // Runs after either branch, success or error popup.
                AstroloverApp.myReceiveMessagesFromAll = messageAll;
                AstroloverApp.myWithSound = ton;
            }


        }).execute(AstroloverApp.baseUrl + "/updateSettingsBasic.php");

    }

    /**
     * Forwards the uri only while a listener is set; onDetach clears it so a detached fragment no
     * longer calls into its host.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
