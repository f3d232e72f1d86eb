/*
 * Binds a list of Member entries into one shared row layout. Each row shows one of three things:
 * an invite button or an ad image when link is non-empty, a heading row when heading is above
 * zero, or otherwise a full member card with age, sign icon, match percentage, photo gallery and
 * action buttons. Binding reads and writes static state on AstroloverApp, such as the activity,
 * the preferences, the sorting and several update timestamps, and opens dialog fragments for
 * horoscope, profile and aspect views. A tap on the star goes through setFavorit, which posts to
 * favorit.php; the reply updates the card, may animate the row out through setAnimation, and on a
 * match shows a dialog with confetti. The sticky-header methods treat heading 1 and 3 rows as
 * headers and walk back from any row to the nearest one.
 */
package de.velnonia.astrolover.Search;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.squareup.picasso.Picasso;
import com.stfalcon.frescoimageviewer.ImageViewer;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.Chat.ChatFragment;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Utils.AsyncResponse;
import de.velnonia.astrolover.Utils.HeaderItemDecoration;
import de.velnonia.astrolover.Utils.HelpOverlayDialog;
import de.velnonia.astrolover.Utils.HttpPostAsyncTask;
import de.velnonia.astrolover.Utils.OverlayWithHoleImageView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

/**
 * {@link RecyclerView.Adapter} that displays a list of {@link Member} cards together with
 * ad, invite and sticky heading rows.
 */
public class MemberRecyclerViewAdapter extends RecyclerView.Adapter<MemberRecyclerViewAdapter.ViewHolder> implements HeaderItemDecoration.StickyHeaderInterface {

    /**
     * The rows being shown. setData replaces this list, addData appends to it, and setAnimation
     * removes entries after their exit animation. The list is held by reference, so these changes
     * also reach the list object the caller handed in, and that list must be mutable.
     */
    private List<Member> mValues;
    private final MemberResultsFragment.OnListFragmentInteractionListener mListener;
    /**
     * The list kind, fixed at construction. The code tests for "love", "friend", "username" and
     * "party". For "username" and "party", each member's isLove decides whether love or friend
     * values are used. Any other value takes the friend branches for the percentage.
     */
    private String type = "";
    /**
     * The menu the list belongs to; the code checks for "search" and "favorites". It stays empty
     * until setData is called, so before that neither the sorting hint nor the removal animations
     * run.
     */
    private String menu = "";

    /**
     * Only the list, listener and type are set here; menu keeps its empty default until setData
     * supplies one.
     */
    public MemberRecyclerViewAdapter(List<Member> items, MemberResultsFragment.OnListFragmentInteractionListener listener, String type) {
        mValues = items;
        mListener = listener;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout and viewType is ignored. Binding then switches the
        // card, ad, invite and heading parts on and off, so each branch in onBindViewHolder must
        // hide the parts it does not use, or a recycled holder would show leftovers.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_member, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Swaps in a new list and menu together, then rebinds every row rather than animating single
     * changes.
     */
    public void setData(List<Member> items, String menu) {
        mValues = items;
        this.menu = menu;
        this.notifyDataSetChanged();
    }

    /**
     * Appends to whatever list is current, which is the caller's object, and rebinds every row.
     */
    public void addData(Member member) {
        mValues.add(member);
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Stored first because the click listeners read holder.mItem when the click happens, so
        // they act on the member bound last to this holder.
        holder.mItem = mValues.get(position);

        // Once all results sorted by harmony were seen, suggest sorting by join date
        if (menu.equals("search") && position == getItemCount() - 1 && getItemCount() > 2) {
            // The hint needs the "harmonie" sorting and a flag not yet stored. The flag is written
            // with a synchronous commit before the dialog opens, so the question is asked only
            // once, even if the user says no. Example: with 5 rows in the search menu, binding
            // position 4 reaches this check, but with 2 rows the outer test already fails.
            if (AstroloverApp.mySorting.equals("harmonie") && !AstroloverApp.sharedPref.getBoolean("sortingHint", false)) {
                SharedPreferences.Editor editor = AstroloverApp.sharedPref.edit();
                editor.putBoolean("sortingHint", true);
                editor.commit();

                AstroloverApp.showYesNoPopup("Frage", "Jetzt wo Du alle Suchergebnisse nach Astromatch sortiert gesehen hast und hoffentlich bei allen die Dir gefallen I Like gedrückt hast, möchtest Du die Sortierung auf Beitrittsdatum ändern, um immer die neuesten Mitglieder ganz oben in der Liste zu sehen?",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Yes switches the sorting to "zeit", reloads the search members,
                                // and reloads the search menu from the loaded callback, after the
                                // new data exists.
                                AstroloverApp.mySorting = "zeit";
                                AstroloverApp.activity.getMembers(new AstroloverApp.LoadedListener() {
                                                                      public void onLoaded() {
                                                                          AstroloverApp.searchMenu.reload();
                                                                      }
                                                                  },
                                        "search", "");
                            }
                        },
                        null);
            }
        }

        // Show an ad or invite row, a heading row, or a member card
        if (holder.mItem.link != null && holder.mItem.link.length() > 0) {

            // Hide the member card and the heading
            holder.card.setVisibility(View.GONE);
            holder.neu.setVisibility(View.GONE);
            holder.heading.setVisibility(View.GONE);
            // The link value "friends" marks the invite row. Any other non-empty link is an ad
            // whose picture comes from pic and whose tap opens the link.
            if (holder.mItem.link.equals("friends")) {
                holder.add.setVisibility(View.GONE);
                holder.friends.setVisibility(View.VISIBLE);
                holder.friends.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AstroloverApp.invitFriends();
                    }
                });
            }
            else {
                // Show ad card
                holder.friends.setVisibility(View.GONE);
                holder.add.setVisibility(View.VISIBLE);
                // Picasso loads the picture into the recycled ImageView, so a reused holder gets
                // the new ad's image.
                Picasso.with(AstroloverApp.activity).load(holder.mItem.pic).into(holder.add);
                holder.add.setOnClickListener((new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An ACTION_VIEW intent with the parsed link lets the system choose which
                        // app opens it.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(holder.mItem.link));
                        AstroloverApp.activity.startActivity(i);
                    }
                }));
            }
        } else if (holder.mItem.heading > 0) {

            // Hide the member card and the ad
            holder.card.setVisibility(View.GONE);
            holder.neu.setVisibility(View.GONE);
            holder.add.setVisibility(View.GONE);
            holder.friends.setVisibility(View.GONE);
            holder.heading.setVisibility(View.VISIBLE);
            // Values 1 and 3 are sticky titles with an icon. Values 2 and 4 are the empty-list
            // notices, shown without an icon and in the normal text style.
            switch (holder.mItem.heading) {
                case 1:
                    // Matches heading
                    holder.imageHeading.setVisibility(View.VISIBLE);
                    holder.imageHeading.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.star_light_blue_match));
                    holder.text.setText("Matches");
                    break;
                case 2:
                    // Show empty Matches Info
                    holder.imageHeading.setVisibility(View.GONE);
                    holder.text.setText("Du hast leider noch keine Matches.");
                    holder.text.setTextAppearance(AstroloverApp.activity, R.style.MyTextAppearanceNormal);
                    break;
                case 3:
                    // I Like heading
                    holder.imageHeading.setVisibility(View.VISIBLE);
                    holder.imageHeading.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.star_light_blue2));
                    holder.text.setText("I Like");
                    break;
                case 4:
                    // Show empty Like Info
                    holder.imageHeading.setVisibility(View.GONE);
                    holder.text.setText("Du hast noch niemanden geliked.");
                    holder.text.setTextAppearance(AstroloverApp.activity, R.style.MyTextAppearanceNormal);
                    break;
            }
        } else {

            // Show the card and not the headings
            holder.card.setVisibility(View.VISIBLE);
            // A member card hides the ad, invite and heading parts. The "new" badge is decided at
            // the end of this branch.
            holder.add.setVisibility(View.GONE);
            holder.friends.setVisibility(View.GONE);
            holder.heading.setVisibility(View.GONE);

            // Set username
            double alter = AstroloverApp.getAge(new GregorianCalendar(mValues.get(position).jahr, mValues.get(position).monat-1, mValues.get(position).tag));
            // The month is lowered by one because GregorianCalendar months start at zero. getAge
            // gives a fractional age, and intValue cuts off the fraction, so an age of 29.9 is
            // shown as 29.
            Integer age = new Double(alter).intValue();
            holder.username.setText(mValues.get(position).benutzername + ", " + age);

            // Set sign icon
            if (mValues.get(position).sonne < 30d)
                holder.signIcon.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.ic_widder));
            else if (mValues.get(position).sonne >= 30d && mValues.get(position).sonne < 60d)
                holder.signIcon.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.ic_stier));
            else if (mValues.get(position).sonne >= 60d && mValues.get(position).sonne < 90d)
                holder.signIcon.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.ic_zwillinge));
            else if (mValues.get(position).sonne >= 90d && mValues.get(position).sonne < 120d)
                holder.signIcon.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.ic_krebs));
            else if (mValues.get(position).sonne >= 120d && mValues.get(position).sonne < 150d)
                holder.signIcon.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.ic_loese));
            else if (mValues.get(position).sonne >= 150d && mValues.get(position).sonne < 180d)
                holder.signIcon.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.ic_jungfrau));
            else if (mValues.get(position).sonne >= 180d && mValues.get(position).sonne < 210d)
                holder.signIcon.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.ic_waage));
            else if (mValues.get(position).sonne >= 210d && mValues.get(position).sonne < 240d)
                holder.signIcon.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.ic_skorpion));
            else if (mValues.get(position).sonne >= 240d && mValues.get(position).sonne < 270d)
                holder.signIcon.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.ic_schuetze));
            else if (mValues.get(position).sonne >= 270d && mValues.get(position).sonne < 300d)
                holder.signIcon.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.ic_steinbock));
            else if (mValues.get(position).sonne >= 300d && mValues.get(position).sonne < 330d)
                holder.signIcon.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.ic_wassermann));
            else if (mValues.get(position).sonne >= 330d)
                holder.signIcon.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.ic_fische));
            // The chain above maps sonne onto twelve sign icons in 30-unit bands. For example,
            // 95.0 fails the first three tests and takes the fourth icon, values below 30
            // (negative ones too) take the first, and 330 and above take the last. Tapping the
            // icon opens HoroskopMenu under the same love condition that later chooses button2,
            // and PersoenlichkeitsHoroskop otherwise.
            holder.signIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (type.equals("love") ||
                            (type.equals("username") && holder.mItem.isLove == 1) ||
                            (type.equals("party") && holder.mItem.isLove ==1))
                        HoroskopMenu.newInstance(holder.mItem.userId, holder.mItem.sonne, holder.mItem.mond,
                                holder.mItem.venus, holder.mItem.mars, holder.mItem.geschlecht,
                                holder.mItem.benutzername, AstroloverApp.myUsername, holder.mItem.aszendent,
                                holder.mItem.horoskopStimmt, holder.mItem.starmatch).
                                show(AstroloverApp.activity.getSupportFragmentManager(), "Dialog Fragment");
                    else
                        PersoenlichkeitsHoroskop.newInstance(holder.mItem.userId, holder.mItem.horoskopStimmt, holder.mItem.benutzername,
                                holder.mItem.sonne, holder.mItem.mond, holder.mItem.aszendent, holder.mItem.venus, holder.mItem.mars,
                                holder.mItem.geschlecht, holder.mItem.benutzername).
                                show(AstroloverApp.activity.getSupportFragmentManager(), "Dialog Fragment");
                }
            });

            // Reset on every bind because the holder is reused. The value is read below for the
            // category text and later passed to ChatFragment.
            holder.percent = 0;
            // "party" and "username" choose per member: starmatch when isLove is 1, starmatchF
            // otherwise. "love" always uses starmatch, and every other type uses starmatchF.
            // Math.round rounds halves up, so 72.5 is shown as 73%.
            if (type.equals("party") || type.equals("username")) {
                if (holder.mItem.isLove == 1) {
                    holder.percent = Math.round(mValues.get(position).starmatch);
                    holder.mContentView.setText(holder.percent + "%");
                } else {
                    holder.percent = Math.round(mValues.get(position).starmatchF);
                    holder.mContentView.setText(holder.percent + "%");
                }
            } else if (type.equals("love")) {
                holder.percent = Math.round(mValues.get(position).starmatch);
                holder.mContentView.setText(holder.percent + "%");
            } else {
                holder.percent = Math.round(mValues.get(position).starmatchF);
                holder.mContentView.setText(holder.percent + "%");
            }
            // An aszendent of exactly 0 marks a profile without a birth time, as the popup text
            // says. Such cards get a tappable "ca." label that explains why the percentage is only
            // approximate.
            if (mValues.get(position).aszendent == 0d) {
                holder.ca.setVisibility(View.VISIBLE);
                holder.ca.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AstroloverApp.showCancelablePopup("Info", "Den mit ca. markierten Profilen fehlt die Angabe der Geburts-Uhrzeit. Daher kann kein Aszendent und ggf. auch nicht das Zeichen, in dem der Mond steht ermittelt werden und die Prozent Angabe ist daher etwas ungenau.");
                    }
                });
            }
            else
                holder.ca.setVisibility(View.GONE);

            // Setup category text
            if (holder.percent > 80) {
                // The thresholds use strict greater-than, so 81 and above reads "mega gut",
                // exactly 80 drops to "super gut", and 20 or below, 0 included, gets "super
                // wenig".
                holder.categorie.setText("mega gut");
            } else if (holder.percent > 70) {
                holder.categorie.setText("super gut");
            } else if (holder.percent > 60) {
                holder.categorie.setText("sehr gut");
            } else if (holder.percent > 50) {
                holder.categorie.setText("gut");
            } else if (holder.percent > 40) {
                holder.categorie.setText("geht so");
            } else if (holder.percent > 30) {
                holder.categorie.setText("wenig");
            } else if (holder.percent > 20) {
                holder.categorie.setText("sehr wenig");
            } else {
                holder.categorie.setText("super wenig");
            }
            // Both the category label and the percentage text open the same aspects table through
            // showAspects.
            holder.categorie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAspects(holder);
                }
            });
            holder.mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAspects(holder);
                }
            });

            // Set Icons
            holder.foto1.setVisibility(View.GONE);
            holder.foto2.setVisibility(View.GONE);
            holder.foto3.setVisibility(View.GONE);
            holder.foto4.setVisibility(View.GONE);
            holder.foto5.setVisibility(View.GONE);
            holder.foto6.setVisibility(View.GONE);
            // The six dots are all hidden first, then the first n are shown for n pictures from 1
            // to 6. With no pictures, or more than six, every dot stays hidden.
            if (holder.mItem.pics.size() == 1) {
                holder.foto1.setVisibility(View.VISIBLE);
            }
            if (holder.mItem.pics.size() == 2) {
                holder.foto1.setVisibility(View.VISIBLE);
                holder.foto2.setVisibility(View.VISIBLE);
            }
            if (holder.mItem.pics.size() == 3) {
                holder.foto1.setVisibility(View.VISIBLE);
                holder.foto2.setVisibility(View.VISIBLE);
                holder.foto3.setVisibility(View.VISIBLE);
            }
            if (holder.mItem.pics.size() == 4) {
                holder.foto1.setVisibility(View.VISIBLE);
                holder.foto2.setVisibility(View.VISIBLE);
                holder.foto3.setVisibility(View.VISIBLE);
                holder.foto4.setVisibility(View.VISIBLE);
            }
            if (holder.mItem.pics.size() == 5) {
                holder.foto1.setVisibility(View.VISIBLE);
                holder.foto2.setVisibility(View.VISIBLE);
                holder.foto3.setVisibility(View.VISIBLE);
                holder.foto4.setVisibility(View.VISIBLE);
                holder.foto5.setVisibility(View.VISIBLE);
            }
            if (holder.mItem.pics.size() == 6) {
                holder.foto1.setVisibility(View.VISIBLE);
                holder.foto2.setVisibility(View.VISIBLE);
                holder.foto3.setVisibility(View.VISIBLE);
                holder.foto4.setVisibility(View.VISIBLE);
                holder.foto5.setVisibility(View.VISIBLE);
                holder.foto6.setVisibility(View.VISIBLE);
            }
            // The first dot is marked because the pager starts again at page 0 with its new
            // adapter.
            if (holder.mItem.pics.size() > 0) {
                holder.foto1.setSelected(true);
                holder.foto2.setSelected(false);
                holder.foto3.setSelected(false);
                holder.foto4.setSelected(false);
                holder.foto5.setSelected(false);
                holder.foto6.setSelected(false);
            }

            // Fill gallery
            ImageAdapter adapter = new ImageAdapter(AstroloverApp.activity, holder.mItem.pics, holder.mItem.geschlecht);
            // A new ImageAdapter is built on every bind, so the pager always shows this member's
            // pictures and the geschlecht value goes with them.
            holder.pager.setAdapter(adapter);
            // A rebound holder drops the listener of its earlier member.
            holder.pager.clearOnPageChangeListeners();
            // Keeps the dot marking in step with the page. Every dot is cleared, then the one for
            // the selected page is set; a page index above 5 leaves none marked.
            holder.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    holder.foto1.setSelected(false);
                    holder.foto2.setSelected(false);
                    holder.foto3.setSelected(false);
                    holder.foto4.setSelected(false);
                    holder.foto5.setSelected(false);
                    holder.foto6.setSelected(false);
                    if (position == 0) {
                        holder.foto1.setSelected(true);
                    }
                    if (position == 1) {
                        holder.foto2.setSelected(true);
                    }
                    if (position == 2) {
                        holder.foto3.setSelected(true);
                    }
                    if (position == 3) {
                        holder.foto4.setSelected(true);
                    }
                    if (position == 4) {
                        holder.foto5.setSelected(true);
                    }
                    if (position == 5) {
                        holder.foto6.setSelected(true);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // A fresh detector is made for each bind, tied to this holder. onTouch returns false
            // so the pager still gets every event and can swipe, while a confirmed single tap
            // opens the full-screen viewer.
            final GestureDetector tapGestureDetector = new GestureDetector(AstroloverApp.activity, new TapGestureListener(holder));
            holder.pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    tapGestureDetector.onTouchEvent(event);
                    return false;
                }
            });

            // User is already favorit
            if (holder.mItem.isFavorit == 1) {
                // isFavorit 1 shows the filled star and 0 the empty one. The favorites check
                // further down may still force the filled star.
                holder.button5.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.star_light_blue2));
            }
            if (holder.mItem.isFavorit == 0) {
                holder.button5.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.star_unselected2));
            }

            // Only these two types mix love and friend members, so only they show a badge telling
            // which kind each member is.
            if (type.equals("party") || type.equals("username")) {
                if (holder.mItem.isLove == 1) {
                    holder.love.setVisibility(View.VISIBLE);
                    holder.friend.setVisibility(View.GONE);
                } else {
                    holder.love.setVisibility(View.GONE);
                    holder.friend.setVisibility(View.VISIBLE);
                }
            }

            // Love members get button2, which opens HoroskopMenu inside the active fragment's
            // child fragment manager. All others get button1, which opens PersoenlichkeitsHoroskop
            // on the activity.
            if (type.equals("love") || (type.equals("username") && holder.mItem.isLove == 1) || (type.equals("party") && holder.mItem.isLove ==1)) {
                holder.button2layout.setVisibility(View.VISIBLE);
                holder.button1layout.setVisibility(View.GONE);
                holder.button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Horoskop").putContentType("Navigation").putContentId(AstroloverApp.userId));
                        HoroskopMenu.newInstance(holder.mItem.userId, holder.mItem.sonne, holder.mItem.mond,
                                holder.mItem.venus, holder.mItem.mars, holder.mItem.geschlecht,
                                holder.mItem.benutzername, AstroloverApp.myUsername, holder.mItem.aszendent,
                                holder.mItem.horoskopStimmt, holder.mItem.starmatch).
                                show(AstroloverApp.activeFragment.getChildFragmentManager(), "Dialog Fragment");
                        // The help overlay appears only on the first horoscope opened. Its flag is
                        // committed right after it is shown, so later taps skip it.
                        if (!AstroloverApp.sharedPref.getBoolean("helpHoroskop", false)) {
                            HelpOverlayDialog helpFragment = HelpOverlayDialog.newInstance();
                            helpFragment.setShowsDialog(false);
                            helpFragment.show(AstroloverApp.activeFragment.getChildFragmentManager(), "Help Fragment");

                            SharedPreferences.Editor editor = AstroloverApp.sharedPref.edit();
                            editor.putBoolean("helpHoroskop", true);
                            editor.commit();
                        }
                    }
                });
            } else {
                holder.button1layout.setVisibility(View.VISIBLE);
                holder.button2layout.setVisibility(View.GONE);
                holder.button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Horoskop").putContentType("Navigation").putContentId(AstroloverApp.userId));
                        PersoenlichkeitsHoroskop.newInstance(holder.mItem.userId, holder.mItem.horoskopStimmt, holder.mItem.benutzername,
                                holder.mItem.sonne, holder.mItem.mond, holder.mItem.aszendent, holder.mItem.venus, holder.mItem.mars,
                                holder.mItem.geschlecht, holder.mItem.benutzername).
                                show(AstroloverApp.activity.getSupportFragmentManager(), "Dialog Fragment");
                    }
                });
            }

            // The profile button passes twelve values in a fixed order: sonne, mond, merkur,
            // venus, mars, jupiter, saturn, uranus, neptun, pluto, mondknoten, aszendent.
            // SpirituellTabelle receives them only by position, so the order must not change.
            holder.button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Profil").putContentType("Navigation").putContentId(AstroloverApp.userId));
                    double planeten[] = {holder.mItem.sonne, holder.mItem.mond, holder.mItem.merkur,
                            holder.mItem.venus, holder.mItem.mars, holder.mItem.jupiter,
                            holder.mItem.saturn, holder.mItem.uranus, holder.mItem.neptun,
                            holder.mItem.pluto, holder.mItem.mondknoten, holder.mItem.aszendent
                    };
                    SpirituellTabelle.newInstance(holder.mItem.userId, holder.mItem.geschlecht,
                            holder.mItem.hometown, holder.mItem.esoterik, holder.mItem.esoAusser,
                            planeten, holder.mItem.aboutMe, holder.mItem.memberSince).
                            show(AstroloverApp.activity.getSupportFragmentManager(), "Dialog Fragment");
                }
            });

            // The chat button appears only for isWritable 1. INVISIBLE keeps the button's space,
            // so the other buttons do not shift between rows.
            if (holder.mItem.isWritable == 1) {
                holder.button4layout.setVisibility(View.VISIBLE);
                holder.button4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Privaten Chat öffnen").putContentType("Navigation").putContentId(AstroloverApp.userId));
                        // The chat type is the list type, except that "party" and "username" lists
                        // resolve each member to "love" or "friend" by isLove.
                        String chatType = type;
                        if (type.equals("party") || type.equals("username")) {
                            if (holder.mItem.isLove == 1)
                                chatType = "love";
                            else
                                chatType = "friend";
                        }

                        // The first picture goes to the chat as its image, or null when the member
                        // has none.
                        if (holder.mItem.pics.size() > 0) {
                            AstroloverApp.activeFragment = ChatFragment.newInstance(holder.mItem.userId, holder.mItem.pics.get(0), false, chatType, holder.percent, "");
                        } else {
                            AstroloverApp.activeFragment = ChatFragment.newInstance(holder.mItem.userId, null, false, chatType, holder.percent, "");
                        }
                        // The chat is added over the fragment container with a fade and put on the
                        // back stack, so Back returns to this list. It also becomes
                        // AstroloverApp.activeFragment.
                        FragmentTransaction transaction = AstroloverApp.fragmentManager.beginTransaction();
                        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                        transaction.add(R.id.fragment_container, AstroloverApp.activeFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                });
            } else {
                holder.button4layout.setVisibility(View.INVISIBLE);
            }

            // User clicked on star
            holder.button5.setOnClickListener(new View.OnClickListener() {
                // Removing a like or a match first asks for confirmation, and adding goes straight
                // to the server. position is the one captured at bind time and is later used by
                // setAnimation.
                @Override
                public void onClick(View view) {
                    if (holder.mItem.isFavorit == 1) {
                        AstroloverApp.showYesNoPopup("Achtung", "Möchtest Du wirklich diesen Like aufheben?", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                setFavorit(holder, position, "delete");
                            }
                        },
                        null);
                    } else if (holder.mItem.isMatch == 1) {
                        AstroloverApp.showYesNoPopup("Achtung", "Möchtest Du wirklich diesen Match aufheben?", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                setFavorit(holder, position, "delete");
                            }
                        },
                        null);
                    } else {
                        setFavorit(holder, position, "add");
                    }
                }
            });

            // In the favorites menu, or for a favourite in a username search, the star is forced
            // to the filled icon, overriding the isFavorit check above.
            if (menu.equals("favorites") || (type.equals("username") && holder.mItem.isFavorit == 1)) {
                holder.button5.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.star_light_blue2));
            }
            // Members who joined within the last 3 days always get the "new" badge, and members
            // who joined more than 2 months ago never do. In between, the badge appears only if
            // they joined after myLastSearch. Example: a member who joined 10 days ago, with the
            // last search 20 days ago, is shown as new.
            GregorianCalendar date = new GregorianCalendar();
            date.add(GregorianCalendar.DATE, -3);
            GregorianCalendar date1 = new GregorianCalendar();
            date1.add(GregorianCalendar.MONTH, -2);
            if(date.before(holder.mItem.memberSince)) {
                holder.neu.setVisibility(View.VISIBLE);
            } else if (date1.after(holder.mItem.memberSince)) {
                holder.neu.setVisibility(View.GONE);
            } else {
                if (AstroloverApp.myLastSearch.before(holder.mItem.memberSince)) {
                    holder.neu.setVisibility(View.VISIBLE);
                } else {
                    holder.neu.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Love lists use harmonie, spannung and starmatch, and friend lists use the F variants.
     * "username" and "party" lists choose per member by isLove. Any other type only logs the event
     * and opens nothing.
     */
    private void showAspects(ViewHolder holder) {
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Aspekte öffnen direkt").putContentType("Navigation").putContentId(AstroloverApp.userId));
        // Love list
        if (type.equals("love")) {
            HarmonieTabelle.newInstance(holder.mItem.benutzername, holder.mItem, type,
                    holder.mItem.harmonie, holder.mItem.spannung, holder.mItem.starmatch).
                    show(AstroloverApp.activity.getSupportFragmentManager(), "Harmonie Tabelle");
        }

        // Friend list
        if (type.equals("friend")) {
            HarmonieTabelle.newInstance(holder.mItem.benutzername, holder.mItem, type,
                    holder.mItem.harmonieF, holder.mItem.spannungF, holder.mItem.starmatchF).
                    show(AstroloverApp.activity.getSupportFragmentManager(), "Harmonie Tabelle");
        }

        if (type.equals("username") || type.equals("party")) {
            if (holder.mItem.isLove == 1) {
                HarmonieTabelle.newInstance(holder.mItem.benutzername, holder.mItem, "love",
                        holder.mItem.harmonie, holder.mItem.spannung, holder.mItem.starmatch).
                        show(AstroloverApp.activity.getSupportFragmentManager(), "Harmonie Tabelle");
            } else {
                HarmonieTabelle.newInstance(holder.mItem.benutzername, holder.mItem, "friend",
                        holder.mItem.harmonieF, holder.mItem.spannungF, holder.mItem.starmatchF).
                        show(AstroloverApp.activity.getSupportFragmentManager(), "Harmonie Tabelle");
            }
        }
    }

    /**
     * Sends the like or unlike to favorit.php. "username" and "party" lists send isLove, action
     * and their own type. Other lists send isLove from the list type and the type "search",
     * without the action value.
     */
    private void setFavorit(final ViewHolder holder, final int position, String action) {
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("gefällt mir").putContentType("Navigation").putContentId(AstroloverApp.userId));
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("userId", AstroloverApp.userId);
        params.put("favorit", new Integer(holder.mItem.userId).toString());
        if (type.equals("username") || type.equals("party")) {
            if (holder.mItem.isLove == 1)
                params.put("isLove", "1");
            else
                params.put("isLove", "0");
            params.put("action", action);
            params.put("type", type);
        } else {
            if (type.equals("love"))
                params.put("isLove", "1");
            else
                params.put("isLove", "0");
            params.put("type", "search");
        }

        // The request runs as an async task, and processFinish handles the reply. The code reads
        // "1" and "2" as a like now set, with "2" also a match, and "-1" as a like removed.
        new HttpPostAsyncTask(params, new AsyncResponse() {
            @Override
            public void processFinish(Object result) {
                // The update timestamps below are set to the moment 24 hours before the reply
                // arrives.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.HOUR_OF_DAY, -24);
                // Both like replies fill the star and set isFavorit, so a later tap asks to remove
                // the like. In the search menu the row is also animated out of the list.
                if (result.equals("1") || result.equals("2")) {
                    // User set a favorit ("2" means it is also a match)
                    // Set FavoritIcon
                    holder.mItem.isFavorit = 1;
                    holder.button5.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.star_light_blue2));

                    // Animate removal of the user from the search list
                    if (menu.equals("search"))
                        setAnimation(holder.mView, position, menu);
                }
                // A removed like empties the star. In the favorites menu the row is animated away,
                // and the search timestamp is also moved.
                if (result.equals("-1")) {
                    holder.mItem.isFavorit = 0;
                    holder.button5.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.star_unselected2));

                    // Animate removal of the user from the favorites list
                    if (menu.equals("favorites"))
                        setAnimation(holder.mView, position, menu);

                    AstroloverApp.lastSearchUpdate = cal.getTime();
                }
                // In a "username" list the dialog type comes from the member: isLove gives "love",
                // and isFriend is checked last, so it wins when both are 1. Other lists pass their
                // own type, "party" included.
                if (result.equals("2")) {
                    String tmpType = type;
                    if (type.equals("username")) {
                        if (holder.mItem.isLove == 1)
                            tmpType = "love";
                        if (holder.mItem.isFriend == 1)
                            tmpType = "friend";
                    }
                    // Passes the first picture, or null for a member without pictures (MatchDialog
                    // then shows the placeholder).
                    MatchDialog.newInstance(holder.mItem.userId, holder.mItem.benutzername,
                            holder.mItem.pics.size() > 0 ? holder.mItem.pics.get(0) : null, holder.mItem.geschlecht, tmpType, "message").
                            show(AstroloverApp.activity.getSupportFragmentManager(), "Match Fragment");

                    // The confetti view is looked up in the activity layout. Particles start
                    // across a band from 50 px left of it to 50 px right of its width, at y -50,
                    // just above its top edge. They fly in any direction from 0 to 359 degrees,
                    // last 2000 ms each, and are emitted for 3500 ms.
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
                }

                // Every reply except in the favorites menu moves the favorites timestamp, and
                // every reply, whatever its value, moves the party timestamp.
                if (!menu.equals("favorites"))
                    AstroloverApp.lastFavoritesUpdate = cal.getTime();

                AstroloverApp.lastPartyUpdate = cal.getTime();
            }
        }).execute(AstroloverApp.baseUrl + "/favorit.php");
    }

    /**
     * Moves the row halfway toward the spot where its right and bottom edges would meet the
     * screen's, while shrinking it to nothing over 800 ms. Once the animation has ended, the entry
     * that was at the given position is removed from mValues, the row loses the animation's end
     * state, and the whole list is rebound.
     */
    private void setAnimation(final View viewToAnimate, final int position, String menu)
    {
        // Taken now: another row's removal may end first and shift the positions.
        final Member member = mValues.get(position);
        // Screen size in pixels, used with the row's on-screen position to work out where it
        // moves.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        AstroloverApp.activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int xPoint = 0;
        int yPoint = 0;
        int location[] = new int[2];
        viewToAnimate.getLocationOnScreen(location);
        // Half the distance from the row's right and bottom edges to the screen's, with integer
        // division. Example: screen width 1080, row width 1000 at x 40 gives (1080-1000-40)/2 =
        // 20. Screen height 1920, row height 600 at y 900 gives (1920-600-900)/2 = 210.
        int toXDelta = (displaymetrics.widthPixels - viewToAnimate.getMeasuredWidth() - location[0])/2;
        int toYDelta = (displaymetrics.heightPixels - viewToAnimate.getMeasuredHeight() - location[1])/2;
        AnimationSet animation = new AnimationSet(true);
        // fillAfter keeps the shrunken, moved end state until clearAnimation. Without it the row
        // would spring back into view before its entry is removed.
        animation.setFillAfter(true);
        animation.setDuration(800);
        animation.setInterpolator(new AccelerateInterpolator());
        Animation animationScale;
        TranslateAnimation animationMove = new TranslateAnimation(xPoint, toXDelta, yPoint, toYDelta);
        // The shrink pivots on the parent's top edge, at 40% of its width in the search menu and
        // at 15% elsewhere.
        if (menu.equals("search"))
            animationScale = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_PARENT,0.4f,Animation.RELATIVE_TO_PARENT,0.0f);
        else
            animationScale = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_PARENT,0.15f,Animation.RELATIVE_TO_PARENT,0.0f);
        animation.addAnimation(animationMove);
        animation.addAnimation(animationScale);
        viewToAnimate.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posted: the list ends the animation of a row it takes off while it lays out (as
                // after another row's removal), and must not change then.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The captured object is removed rather than an index. clearAnimation then
                        // undoes the end state, so the recycled view is not reused at zero size,
                        // and the whole list is rebound.
                        mValues.remove(member);
                        viewToAnimate.clearAnimation();
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // Every entry counts as a row, including ad, invite and heading entries.
        return mValues.size();
    }

    // Headers handling

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks back from the given row until isHeader matches and returns that position. If no
        // header is found it returns 0. Example: with headers at 0 and 5, row 7 checks 7, 6 and 5
        // and returns 5, while row 3 returns 0.
        int headerPosition = 0;
        do {
            if (this.isHeader(itemPosition)) {
                headerPosition = itemPosition;
                break;
            }
            itemPosition -= 1;
        } while (itemPosition >= 0);
        return headerPosition;
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        // Every sticky header uses one layout, whichever heading it stands for.
        return R.layout.sticky_header;
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // Only heading 1 (Matches) and heading 3 (I Like) stick. The empty-list notices, 2 and 4,
        // scroll like normal rows.
        return mValues.get(itemPosition).heading == 1 || mValues.get(itemPosition).heading == 3;
    }
    @Override
    public void bindHeaderData(View header, int headerPosition) {
        // Position 0 is taken to be the Matches heading, and any other header position shows I
        // Like. Example: a header found at position 5 is drawn as "I Like".
        if (headerPosition == 0) {
            ((ImageView) header.findViewById(R.id.icon)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.star_light_blue_match));
            ((TextView) header.findViewById(R.id.text)).setText("Matches");
        } else {
            ((ImageView) header.findViewById(R.id.icon)).setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.star_light_blue2));
            ((TextView) header.findViewById(R.id.text)).setText("I Like");
        }
    }

    /**
     * Holds the holder it was made for, so a tap on its pager opens that holder's current member's
     * pictures.
     */
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        private ViewHolder holder;

        public TapGestureListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Foto Großansicht").putContentType("Navigation").putContentId(AstroloverApp.userId));
            // The viewer starts at the pager's current page, and swiping in the viewer moves the
            // pager along, so the card shows the last picture viewed when the viewer closes.
            new ImageViewer.Builder(AstroloverApp.activity, holder.mItem.pics)
                    .setStartPosition(holder.pager.getCurrentItem())
                    .setImageChangeListener(new ImageViewer.OnImageChangeListener() {
                        @Override
                        public void onImageChange(int position) {
                            holder.pager.setCurrentItem(position);
                        }
                    })
                    .show();
            // Returning false leaves the event unconsumed for other handlers.
            return false;
        }
    }

    /**
     * Looks up every view of the shared row layout once. The adapter then only switches
     * visibility, text and listeners on these fields at each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView username;
        public final ImageView signIcon;
        public final ImageView image;
        public final ViewPager pager;
        public final ImageView foto1;
        public final ImageView foto2;
        public final ImageView foto3;
        public final ImageView foto4;
        public final ImageView foto5;
        public final ImageView foto6;
        public final OverlayWithHoleImageView hole;
        public final TextView mContentView;
        public TextView categorie;
        public TextView ca;
        public ImageView neu;
        public AppCompatImageButton button1;
        public AppCompatImageButton button2;
        public AppCompatImageButton button3;
        public LinearLayout button4layout;
        public AppCompatImageButton button4;
        public AppCompatImageButton button5;
        public LinearLayout button1layout;
        public LinearLayout button2layout;
        /**
         * The member bound last, which the click listeners read when tapped.
         */
        public Member mItem;
        public ImageView love;
        public ImageView friend;
        /**
         * The rounded percentage of the current bind, reused by the category text and the chat
         * screen.
         */
        public long percent;
        public ImageView stars;

        /**
         * These parts are switched between the card, ad, invite and heading kinds of row, and only
         * this adapter touches them.
         */
        private CardView card;
        private ImageView add;
        private Button friends;
        private LinearLayout heading;
        private ImageView imageHeading;
        private TextView text;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            username = (TextView) view.findViewById(R.id.username);
            signIcon = (ImageView) view.findViewById(R.id.signIcon);
            image = (ImageView) view.findViewById(R.id.image);
            pager = (ViewPager) view.findViewById(R.id.pager);
            button1 = (AppCompatImageButton) view.findViewById(R.id.button1);
            button2 = (AppCompatImageButton) view.findViewById(R.id.button2);
            button3 = (AppCompatImageButton) view.findViewById(R.id.button3);
            button4layout = (LinearLayout) view.findViewById(R.id.button4layout);
            button4 = (AppCompatImageButton) view.findViewById(R.id.button4);
            button5 = (AppCompatImageButton) view.findViewById(R.id.button5);
            button1layout = (LinearLayout) view.findViewById(R.id.button1layout);
            button2layout = (LinearLayout) view.findViewById(R.id.button2layout);
            foto1 = (ImageView) view.findViewById(R.id.foto1);
            foto2 = (ImageView) view.findViewById(R.id.foto2);
            foto3 = (ImageView) view.findViewById(R.id.foto3);
            foto4 = (ImageView) view.findViewById(R.id.foto4);
            foto5 = (ImageView) view.findViewById(R.id.foto5);
            foto6 = (ImageView) view.findViewById(R.id.foto6);
            hole = (OverlayWithHoleImageView) view.findViewById(R.id.hole);
            mContentView = (TextView) view.findViewById(R.id.content);
            stars = (ImageView) view.findViewById(R.id.stars);
            card = (CardView) view.findViewById(R.id.card);
            add = (ImageView) view.findViewById(R.id.add);
            friends = (Button) view.findViewById(R.id.friends);
            heading = (LinearLayout) view.findViewById(R.id.heading);
            imageHeading = (ImageView) view.findViewById(R.id.icon);
            text = (TextView) view.findViewById(R.id.text);
            categorie = (TextView) view.findViewById(R.id.categorie);
            ca = (TextView) view.findViewById(R.id.ca);
            neu = (ImageView) view.findViewById(R.id.neu);
            love = (ImageView) view.findViewById(R.id.love);
            friend = (ImageView) view.findViewById(R.id.friend);
        }

        @Override
        public String toString() {
            // Adds the shown percentage text to the default description.
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
