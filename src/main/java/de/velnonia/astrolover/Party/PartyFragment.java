/*
 * Lets the user spin a zodiac wheel to pick another person's sign and see how well it pairs with
 * their own sun sign. onCreateView takes the user's sign from the sun longitude and lays out a
 * square, centred wheel bitmap once the view has its size. Touch drags and flings rotate a shared
 * Matrix. The matrix's current rotation, read back after each step, chooses the partner's sign
 * label and drives setHearts. The button builds a "mine-theirs" key from three-letter codes and
 * opens the result as a dialog or as a fragment on the back stack.
 */
package de.velnonia.astrolover.Party;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PartyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PartyFragment extends Fragment implements GestureDetector.OnGestureListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private ImageView dialer;
    private ImageView heart1;
    private ImageView heart2;
    private ImageView heart3;
    private TextView heading;
    private TextView sign1;
    private TextView and;
    private TextView sign2;
    private TextView days;

    private float translateX;
    private float translateY;
    /**
     * The user's sign as 1–12, counting from Widder at sun longitude 0–30 upward; setHearts
     * compares it with otherSignInt.
     */
    private int mySignInt = 0;
    /**
     * Partner's sign as 1–12, rewritten by the rotation bands in the touch listener and the fling
     * runnable.
     */
    private int otherSignInt = 1;
    private String mySign;
    /**
     * Dialer size in pixels, set on the first global layout. Height is copied from width, so the
     * wheel centre is always (width/2, width/2).
     */
    public int dialerWidth;
    public int dialerHeight;

    private GestureDetector detector;
    private MyOnTouchListener touchListener;
    /**
     * Indexed by getQuadrant's result 1–4, so the array has five slots and slot 0 stays false. It
     * is cleared on each ACTION_DOWN and read by onFling.
     */
    private boolean[] quadrantTouched;
    /**
     * Static, so every instance shares one matrix. onCreateView resets it, so each new view starts
     * unrotated and reads as Widder.
     */
    private static Matrix matrix;
    /**
     * Turned off while a finger is down, which stops any FlingRunnable at its next run, and back
     * on at ACTION_UP, before the gesture detector fires onFling.
     */
    private boolean allowRotating;
    private String selectedSign;
    /**
     * Decoded once per process and kept across fragment instances. imageScaled is rebuilt from it
     * for each view size.
     */
    private static Bitmap imageOriginal;
    private static Bitmap imageScaled;

    private String TAG = "PartyFragment";

    public PartyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PartyFragment.
     */
    public static PartyFragment newInstance(String param1, String param2) {
        // Arguments go into the Bundle so the fragment manager can restore them when it recreates
        // the fragment; onCreate reads them back.
        PartyFragment fragment = new PartyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Binds the views, sets the texts for the user's and partner's gender and the user's sign,
     * then wires the wheel and the result button. The wheel bitmap cannot be scaled here because
     * the dialer has no size until the first layout pass.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_party, container, false);

        heading = (TextView) view.findViewById(R.id.heading);
        sign1 = (TextView) view.findViewById(R.id.sign1);
        and = (TextView) view.findViewById(R.id.and);
        sign2 = (TextView) view.findViewById(R.id.sign2);
        days = (TextView) view.findViewById(R.id.days);

        heart1 = (ImageView) view.findViewById(R.id.heart1);
        heart2 = (ImageView) view.findViewById(R.id.heart2);
        heart3 = (ImageView) view.findViewById(R.id.heart3);

        // The partner's gender is myLoveGender when myWantsLove is set; otherwise the opposite of
        // myGender is used. If the gender is neither "m" nor "w", the layout's heading and label
        // stay as they are.
        if (AstroloverApp.myWantsLove) {
            if (AstroloverApp.myLoveGender.equals("m")) {
                heading.setText("Finde schnell heraus, wie eine Partnerschaft mit deinem Gegenüber aussehen würde! Frag ihn nach seinen Sternzeichen und wähle es unten mit dem Rad aus! Viel Spaß!");
                and.setText("Er:");
            }
            if (AstroloverApp.myLoveGender.equals("w")) {
                heading.setText("Finde schnell heraus, wie eine Partnerschaft mit deinem Gegenüber aussehen würde! Frag sie nach ihrem Sternzeichen und wähle es unten mit dem Rad aus! Viel Spaß!");
                and.setText("Sie:");
            }
        } else {
            if (AstroloverApp.myGender.equals("m")) {
                heading.setText("Finde schnell heraus, wie eine Partnerschaft mit deinem Gegenüber aussehen würde! Frag sie nach ihrem Sternzeichen und wähle es unten mit dem Rad aus! Viel Spaß!");
                and.setText("Sie:");
            }
            if (AstroloverApp.myGender.equals("w")) {
                heading.setText("Finde schnell heraus, wie eine Partnerschaft mit deinem Gegenüber aussehen würde! Frag ihn nach seinen Sternzeichen und wähle es unten mit dem Rad aus! Viel Spaß!");
                and.setText("Er:");
            }
        }


        // Each sign covers 30 degrees of sun longitude. For example, 95.0 falls in the 90–120 band
        // and gives Krebs, code "kre", number 4. Values below 0 land in Widder and anything from
        // 330 up in Fische.
        if (AstroloverApp.mySonne < 30.0) {
            sign1.setText("Du: Widder");
            mySign = "wid";
            mySignInt = 1;
        } else if (AstroloverApp.mySonne >= 30.0 && AstroloverApp.mySonne < 60.0) {
            sign1.setText("Du: Stier");
            mySign = "sti";
            mySignInt = 2;
        } else if (AstroloverApp.mySonne >= 60.0 && AstroloverApp.mySonne < 90.0) {
            sign1.setText("Du: Zwillinge");
            mySign = "zwi";
            mySignInt = 3;
        } else if (AstroloverApp.mySonne >= 90.0 && AstroloverApp.mySonne < 120.0) {
            sign1.setText("Du: Krebs");
            mySign = "kre";
            mySignInt = 4;
        } else if (AstroloverApp.mySonne >= 120.0 && AstroloverApp.mySonne < 150.0) {
            sign1.setText("Du: Löwe");
            mySign = "loe";
            mySignInt = 5;
        } else if (AstroloverApp.mySonne >= 150.0 && AstroloverApp.mySonne < 180.0) {
            sign1.setText("Du: Jungfrau");
            mySign = "jun";
            mySignInt = 6;
        } else if (AstroloverApp.mySonne >= 180.0 && AstroloverApp.mySonne < 210.0) {
            sign1.setText("Du: Waage");
            mySign = "waa";
            mySignInt = 7;
        } else if (AstroloverApp.mySonne >= 210.0 && AstroloverApp.mySonne < 240.0) {
            sign1.setText("Du: Skorpion");
            mySign = "sko";
            mySignInt = 8;
        } else if (AstroloverApp.mySonne >= 240.0 && AstroloverApp.mySonne < 270.0) {
            sign1.setText("Du: Schütze");
            mySign = "sch";
            mySignInt = 9;
        } else if (AstroloverApp.mySonne >= 270.0 && AstroloverApp.mySonne < 300.0) {
            sign1.setText("Du: Steinbock");
            mySign = "ste";
            mySignInt = 10;
        } else if (AstroloverApp.mySonne >= 300.0 && AstroloverApp.mySonne < 330.0) {
            sign1.setText("Du: Wassermann");
            mySign = "was";
            mySignInt = 11;
        } else if (AstroloverApp.mySonne >= 330.0) {
            sign1.setText("Du: Fische");
            mySign = "fis";
            mySignInt = 12;
        }

        // 1 is what the rotation bands give for the freshly reset matrix, so the hearts match the
        // unrotated wheel before any spin.
        otherSignInt = 1;
        setHearts();

        dialer = (ImageView) view.findViewById(R.id.imageView_ring);

        // Decoding the drawable only when the static is null avoids a new full-size bitmap each
        // time the view is created.
        if (imageOriginal == null) {
            imageOriginal = BitmapFactory.decodeResource(AstroloverApp.activity.getResources(), R.drawable.radix1000);
        }
        if (matrix == null) {
            matrix = new Matrix();
        } else {
            matrix.reset();
        }
        // The gesture detector only sees events that MyOnTouchListener forwards to it after its
        // own handling. onFling is the one callback here that acts.
        detector = new GestureDetector(AstroloverApp.activity, this);
        quadrantTouched = new boolean[]{false, false, false, false, false};
        allowRotating = true;
        touchListener = new MyOnTouchListener();
        dialer.setOnTouchListener(touchListener);
        ViewTreeObserver vto = dialer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays registered and runs on every layout pass; this check does the
                // scaling only while a size is still zero. That is why dialerHeight is zeroed at
                // the end of onCreateView.
                if (dialerHeight == 0 || dialerWidth == 0) {
                    try {
                        dialerWidth = dialer.getWidth();
                        dialerHeight = dialerWidth;
                        Matrix resize = new Matrix();
                        // One factor per axis fits the bitmap into the square. For example, a
                        // 600-pixel view and a 1200×1200 bitmap give a factor of 0.5 on both axes
                        // and a 600×600 result.
                        resize.postScale((float) Math.min(dialerWidth, dialerHeight) / (float) imageOriginal.getWidth(), (float) Math.min(dialerWidth, dialerHeight)
                                / (float) imageOriginal.getHeight());
                        imageScaled = Bitmap.createBitmap(imageOriginal, 0, 0, imageOriginal.getWidth(), imageOriginal.getHeight(), resize, false);
                        // Integer halves centre the scaled image inside the view. For a 600-wide
                        // view and a 600-wide image the translation is 0. The translation is the
                        // matrix's only transform before rotation, so later rotations read from it
                        // carry scale 1.
                        translateX = (dialerWidth / 2) - (imageScaled.getWidth() / 2);
                        translateY = (dialerHeight / 2) - (imageScaled.getHeight() / 2);
                        matrix.postTranslate(translateX, translateY);
                        dialer.setImageBitmap(imageScaled);
                        dialer.setImageMatrix(matrix);
                        // Two startup spins in opposite directions. Each one, at 6000 divided by
                        // 1.2 per step, turns about 120 degrees in total over 39 steps.
                        dialer.postDelayed(new FlingRunnable(6000), 500);
                        dialer.postDelayed(new FlingRunnable(-6000), 1100);
                    } catch (Exception e) {
                        Log.e(TAG, "Error: " + e);
                    }
                }
            }
        });

        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("Party-Auswertung")
                        .putContentType("Navigation")
                        .putContentId(AstroloverApp.userId));

                // The first three letters, lowercased, match the sign codes set for mySign:
                // "Schütze" gives "sch" and "Steinbock" gives "ste". Only Löwe needs mapping,
                // because "löw" differs from the "loe" code. A pairing of Widder and Schütze gives
                // the key "wid-sch".
                String sign = sign2.getText().toString().substring(0, 3).toLowerCase();
                if (sign.equals("löw")) {
                    sign = "loe";
                }
                // When the last tag is PartyMenu, the result is shown as a dialog over this
                // screen. Otherwise a ResultFragment is added on top in the activity's container
                // and pushed to the back stack, so Back returns here.
                if (AstroloverApp.lastTag.equals("PartyMenu")) {
                    ResultDialog.newInstance(mySign + "-" + sign, null).show(AstroloverApp.activity.getSupportFragmentManager(), "Result Fragment");
                } else {
                    AstroloverApp.activeFragment = ResultFragment.newInstance(mySign + "-" + sign, null);
                    FragmentTransaction ft = AstroloverApp.fragmentManager.beginTransaction();
                    ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    ft.add(R.id.fragment_container, AstroloverApp.activeFragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });

        // Runs before the first layout, so the global layout listener redoes the scaling for this
        // newly inflated view even if this instance still holds sizes from an earlier view.
        dialerHeight = 0;
        return view;
    }

    /**
     * Maps the start and end points to quadrants, using the wheel centre with y pointing up. For
     * the listed combinations of start and end quadrant, the summed x+y velocity is negated before
     * it becomes a FlingRunnable's starting velocity. Two cases also depend on whether quadrant 3
     * was touched during the gesture.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        //get touch quadrants of first and last touch event
        int quadrant1 = getQuadrant(e1.getX() - (dialerWidth / 2), dialerHeight - e1.getY() - (dialerHeight / 2));
        int quadrant2 = getQuadrant(e2.getX() - (dialerWidth / 2), dialerHeight - e2.getY() - (dialerHeight / 2));

        //for these quadrant combinations the fling has to be reversed
        if ((quadrant1 == 2 && quadrant2 == 2 && Math.abs(velocityX) < Math.abs(velocityY)) ||
                (quadrant1 == 3 && quadrant2 == 3) ||
                (quadrant1 == 1 && quadrant2 == 3) ||
                (quadrant1 == 4 && quadrant2 == 4 && Math.abs(velocityX) > Math.abs(velocityY)) ||
                ((quadrant1 == 2 && quadrant2 == 3) ||
                        (quadrant1 == 3 && quadrant2 == 2)) ||
                ((quadrant1 == 3 && quadrant2 == 4) ||
                        (quadrant1 == 4 && quadrant2 == 3)) ||
                (quadrant1 == 2 && quadrant2 == 4 && quadrantTouched[3]) ||
                (quadrant1 == 4 && quadrant2 == 2 && quadrantTouched[3])) {
            // The runnable turns velocity/300 degrees per step, so a summed velocity of 3000
            // starts at 10 degrees and adds up to about 60 degrees.
            dialer.post(new FlingRunnable(-1 * (velocityX + velocityY)));//change the direction
        } else {
            dialer.post(new FlingRunnable(velocityX + velocityY));//keep the same direction
        }
        return true;
    }

    /**
     * Returns true for onDown, as the other value-returning gesture callbacks here do. The only
     * callback that acts is onFling.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * x and y are offsets from the centre with y up. Points on an axis count as positive, so (0,
     * 0) is quadrant 1 and (-5, 0) is quadrant 2.
     */
    private int getQuadrant(double x, double y) {
        if (x >= 0) {
            return y >= 0 ? 1 : 4;
        } else {
            return y >= 0 ? 2 : 3;
        }
    }

    /**
     * Returns the counterclockwise angle from the positive x axis, 0 to 360, of a point given in
     * view coordinates. For an 800-pixel dialer, (500, 300) becomes x=100, y=100 and gives 45, and
     * (300, 500) becomes x=-100, y=-100 and gives 225.
     */
    private double getAngle(double x, double y) {
        x = x - (dialerWidth / 2.0);
        y = dialerHeight - y - (dialerHeight / 2.0);

        switch (getQuadrant(x, y)) {
            case 1:
                return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
            case 2:
                return 180 - Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
            case 3:
                return 180 + (-1 * Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
            case 4:
                return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
            default:
                return 0;
        }
    }

    /**
     * Equal or opposite signs, whose numbers differ by 0 or 6, get heart2 red and heart3 grey.
     * Otherwise matching parity gives both red and mixed parity both grey. For example, 1 and 5
     * give two red, 1 and 7 one red, and 1 and 2 none. heart1 is never changed here.
     */
    private void setHearts() {
        if (mySignInt == otherSignInt || Math.abs(otherSignInt - mySignInt) % 6 == 0) {
            heart2.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_rot));
            heart3.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_grau));
        } else {
            if (mySignInt % 2 == 0 && otherSignInt % 2 == 0) {
                heart2.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_rot));
                heart3.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_rot));
            } else if (mySignInt % 2 == 1 && otherSignInt % 2 == 1) {
                heart2.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_rot));
                heart3.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_rot));
            } else {
                heart2.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_grau));
                heart3.setImageDrawable(AstroloverApp.activity.getResources().getDrawable(R.drawable.herz_grau));
            }
        }
    }

    /**
     * Handles dragging itself and passes every event on to the gesture detector so that flings are
     * recognised too.
     */
    private class MyOnTouchListener implements View.OnTouchListener {
        private double startAngle;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float[] values = new float[9];
            matrix.getValues(values);
            // For a matrix that holds only rotation and translation, atan2(skewX, scaleX) is the
            // negated clockwise screen rotation, rounded to whole degrees in -180..180. It is read
            // before this event's rotation is applied.
            float rot = Math.round(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));
            Log.i("Party", "Rot: " + String.valueOf(rot));
            double currentAngle = getAngle(event.getX(), event.getY());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //reset the touched quadrants
                    for (int i = 0; i < quadrantTouched.length; i++) {
                        quadrantTouched[i] = false;
                    }

                    // Stops a spin still running from an earlier fling or from the startup spins,
                    // so the wheel stays under the finger.
                    allowRotating = false;

                    startAngle = getAngle(event.getX(), event.getY());
                    break;

                // Set before the detector sees this event, so the FlingRunnable that onFling posts
                // for this gesture can run.
                case MotionEvent.ACTION_UP:
                    allowRotating = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // getAngle grows counterclockwise while postRotate turns clockwise for
                    // positive degrees. Start minus current therefore turns the image the same way
                    // the finger moved. Storing currentAngle makes each move apply only its own
                    // increment.
                    rotateDialer((float) (startAngle - currentAngle));
                    startAngle = currentAngle;
                    // 30-degree bands centred on 0 run backwards through the sign numbers as rot
                    // grows. For example, rot 50 is Wassermann (11) and rot -50 is Zwillinge (3).
                    // Both ends beyond 165 meet at Waage (7).
                    if ((rot < 15 && rot >= 0) || (rot > -15 && rot <= 0)) {
                        sign2.setText("Widder");
                        days.setText("21.03. - 20.04.");
                        otherSignInt = 1;
                    } else if (rot >= 15 && rot < 45) {
                        sign2.setText("Fische");
                        days.setText("20.02. - 20.03.");
                        otherSignInt = 12;
                    } else if (rot >= 45 && rot < 75) {
                        sign2.setText("Wassermann");
                        days.setText("21.01. - 19.02.");
                        otherSignInt = 11;
                    } else if (rot >= 75 && rot < 105) {
                        sign2.setText("Steinbock");
                        days.setText("22.12. - 20.01.");
                        otherSignInt = 10;
                    } else if (rot >= 105 && rot < 135) {
                        sign2.setText("Schütze");
                        days.setText("23.11. - 21.12.");
                        otherSignInt = 9;
                    } else if (rot >= 135 && rot < 165) {
                        sign2.setText("Skorpion");
                        days.setText("24.10. - 22.11.");
                        otherSignInt = 8;
                    } else if (rot >= 165 || rot < -165) {
                        sign2.setText("Waage");
                        days.setText("24.09. - 23.10.");
                        otherSignInt = 7;
                    } else if (rot >= -165 && rot < -135) {
                        sign2.setText("Jungfrau");
                        days.setText("24.08. - 23.09.");
                        otherSignInt = 6;
                    } else if (rot >= -135 && rot < -105) {
                        sign2.setText("Löwe");
                        days.setText("23.07. - 23.08.");
                        otherSignInt = 5;
                    } else if (rot >= -105 && rot < -75) {
                        sign2.setText("Krebs");
                        days.setText("22.06. - 22.07.");
                        otherSignInt = 4;
                    } else if (rot >= -75 && rot < -45) {
                        sign2.setText("Zwillinge");
                        days.setText("21.05. - 21.06.");
                        otherSignInt = 3;
                    } else if (rot >= -45 && rot < -15) {
                        sign2.setText("Stier");
                        days.setText("21.04. - 20.05.");
                        otherSignInt = 2;
                    }
                    // Called on every move so the hearts track the sign shown in sign2.
                    setHearts();
                    break;


            }

            // Marked after the switch, so the quadrant of an ACTION_DOWN survives the reset done
            // in that same call. The centre uses integer halves here, unlike getAngle.
            quadrantTouched[getQuadrant(event.getX() - (dialerWidth / 2), dialerHeight - event.getY() - (dialerHeight / 2))] = true;
            detector.onTouchEvent(event);

            return true;
        }

        private void rotateDialer(float degrees) {
            matrix.postRotate(degrees, dialerWidth / 2, dialerHeight / 2);
            dialer.setImageMatrix(matrix);
        }
    }

    /**
     * Spins the wheel by reposting itself to the dialer's message queue, decaying its velocity a
     * little on each run.
     */
    private class FlingRunnable implements Runnable {

        private float velocity;

        public FlingRunnable(float velocity) {
            this.velocity = velocity;
        }

        @Override
        public void run() {
            // Ends when the speed falls to 5 or below, or when a new touch has cleared
            // allowRotating. A run that ends this way is not posted again.
            if (Math.abs(velocity) > 5 && allowRotating) {
                // Dividing by 1.2 each step makes the total turn a geometric series of about six
                // times the first step. Starting at 6000 gives 20 degrees first and about 120
                // degrees in all.
                rotateDialer(velocity / 300);
                velocity /= 1.2F;
                dialer.post(this);//post the runnable again
            }
        }


        /**
         * Shares the same 30-degree bands as the touch listener. It reads the angle before
         * applying this step, so the labels and hearts show the wheel's position at the start of
         * the step.
         */
        private void rotateDialer(float degrees) {

            float[] values = new float[9];
            matrix.getValues(values);
            float deg = Math.round(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));
            if ((deg < 15 && deg >= 0) || (deg > -15 && deg <= 0)) {
                sign2.setText("Widder");
                days.setText("21.03. - 20.04.");
                otherSignInt = 1;
            } else if (deg >= 15 && deg < 45) {
                sign2.setText("Fische");
                days.setText("20.02. - 20.03.");
                otherSignInt = 12;
            } else if (deg >= 45 && deg < 75) {
                sign2.setText("Wassermann");
                days.setText("21.01. - 19.02.");
                otherSignInt = 11;
            } else if (deg >= 75 && deg < 105) {
                sign2.setText("Steinbock");
                days.setText("22.12. - 20.01.");
                otherSignInt = 10;
            } else if (deg >= 105 && deg < 135) {
                sign2.setText("Schütze");
                days.setText("23.11. - 21.12.");
                otherSignInt = 9;
            } else if (deg >= 135 && deg < 165) {
                sign2.setText("Skorpion");
                days.setText("24.10. - 22.11.");
                otherSignInt = 8;
            } else if (deg >= 165 || deg < -165) {
                sign2.setText("Waage");
                days.setText("24.09. - 23.10.");
                otherSignInt = 7;
            } else if (deg >= -165 && deg < -135) {
                sign2.setText("Jungfrau");
                days.setText("24.08. - 23.09.");
                otherSignInt = 6;
            } else if (deg >= -135 && deg < -105) {
                sign2.setText("Löwe");
                days.setText("23.07. - 23.08.");
                otherSignInt = 5;
            } else if (deg >= -105 && deg < -75) {
                sign2.setText("Krebs");
                days.setText("22.06. - 22.07.");
                otherSignInt = 4;
            } else if (deg >= -75 && deg < -45) {
                sign2.setText("Zwillinge");
                days.setText("21.05. - 21.06.");
                otherSignInt = 3;
            } else if (deg >= -45 && deg < -15) {
                sign2.setText("Stier");
                days.setText("21.04. - 20.05.");
                otherSignInt = 2;
            }
            setHearts();
            Log.w("PArty", "deg: " + deg);
            // Rotates about the wheel centre, (width/2, width/2), so the image turns in place.
            matrix.postRotate(degrees, dialerWidth / 2, dialerHeight / 2);
            dialer.setImageMatrix(matrix);

        }
    }

    /**
     * Only when ssidCount is at most 1 is the requested transition animation loaded. Otherwise, or
     * when nextAnim is 0, null gives the default behaviour.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (AstroloverApp.ssidCount <= 1) {
            if (nextAnim == 0) {
                return null;
            }
            Animation a = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.d(TAG, "Animation started.");
                    // The activity's menuAnimation flag is true from the start to the end of this
                    // fragment's transition animation.
                    AstroloverApp.activity.menuAnimation = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.d(TAG, "Animation repeating.");

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.d(TAG, "Animation ended.");
                    AstroloverApp.activity.menuAnimation = false;
                }
            });
            return a;
        }
        return null;
    }
}
