/*
 * Lets the user fill, replace and delete six profile photo slots, then either return to the menu
 * or continue to login. onCreateView binds six image views with six overlay icons, loads each slot
 * from AstroloverApp.myPic1..6 with Picasso, and marks filled slots with cancel_icon. Tapping an
 * image stores its slot in numberSelected and opens the image picker; uploadFile later reads that
 * field to name the upload and pick the slot to update. Tapping an icon goes through handleDelete,
 * which deletes on the server or falls back to picking. The myPicN fields in AstroloverApp are
 * shared state that this fragment both reads and clears.
 */
package de.velnonia.astrolover.EditProfile;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import de.velnonia.astrolover.AstroloverApp;
import de.velnonia.astrolover.R;
import de.velnonia.astrolover.Utils.AsyncResponse;
import de.velnonia.astrolover.Utils.HttpPostAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FotoFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Slot number "1" to "6" of the image last tapped; it is read when the upload request is built
     * and again when its response arrives.
     */
    private String numberSelected = "";
    private String mParam1;
    private String mParam2;
    /**
     * image1..6 show the photos and icon1..6 sit over them; an icon showing cancel_icon means its
     * slot holds an uploaded photo, and any other icon makes a tap behave like a tap on the image.
     */
    ImageView image1, image2, image3, image4, image5, image6, icon1, icon2, icon3, icon4, icon5, icon6;

    public FotoFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps both parameters in the argument bundle so they survive fragment recreation; onCreate
     * copies them back into mParam1 and mParam2.
     */
    public static FotoFragment newInstance(String param1, String param2) {
        FotoFragment fragment = new FotoFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mParam1 stays null, and the equals calls in onCreateView need it set,
        // so the fragment should be created through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_foto, container, false);
        image1 = (ImageView) view.findViewById(R.id.image1);
        image2 = (ImageView) view.findViewById(R.id.image2);
        image3 = (ImageView) view.findViewById(R.id.image3);
        image4 = (ImageView) view.findViewById(R.id.image4);
        image5 = (ImageView) view.findViewById(R.id.image5);
        image6 = (ImageView) view.findViewById(R.id.image6);
        icon1 = (ImageView) view.findViewById(R.id.icon1);
        icon2 = (ImageView) view.findViewById(R.id.icon2);
        icon3 = (ImageView) view.findViewById(R.id.icon3);
        icon4 = (ImageView) view.findViewById(R.id.icon4);
        icon5 = (ImageView) view.findViewById(R.id.icon5);
        icon6 = (ImageView) view.findViewById(R.id.icon6);

        // Slot 1 falls back to the profile picture URL built from fbId when no own photo exists;
        // its icon keeps the layout default, so handleDelete treats that slot as empty.
        if (AstroloverApp.myPic1.length() > 0) {
            Picasso.with(AstroloverApp.activity).load(AstroloverApp.myPic1).into(image1);
            icon1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_icon));
        } else if (AstroloverApp.fbId.length() > 0) {
            Picasso.with(AstroloverApp.activity).load("https://graph.facebook.com/" + AstroloverApp.fbId + "/picture?type=large").into(image1);
        }
        if (AstroloverApp.myPic2.length() > 0) {
            Picasso.with(AstroloverApp.activity).load(AstroloverApp.myPic2).into(image2);
            icon2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_icon));

        }
        if (AstroloverApp.myPic3.length() > 0) {
            Picasso.with(AstroloverApp.activity).load(AstroloverApp.myPic3).into(image3);
            icon3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_icon));

        }
        if (AstroloverApp.myPic4.length() > 0) {
            Picasso.with(AstroloverApp.activity).load(AstroloverApp.myPic4).into(image4);
            icon4.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_icon));

        }
        if (AstroloverApp.myPic5.length() > 0) {
            Picasso.with(AstroloverApp.activity).load(AstroloverApp.myPic5).into(image5);
            icon5.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_icon));

        }
        if (AstroloverApp.myPic6.length() > 0) {
            Picasso.with(AstroloverApp.activity).load(AstroloverApp.myPic6).into(image6);
            icon6.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_icon));

        }

        // Each image records its slot number before selectFoto, because the picked image returns
        // asynchronously and uploadFile only learns the slot from numberSelected.
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberSelected = "1";
                selectFoto();
            }
        });
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberSelected = "2";
                selectFoto();
            }
        });
        image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberSelected = "3";
                selectFoto();
            }
        });
        image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberSelected = "4";
                selectFoto();
            }
        });
        image5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberSelected = "5";
                selectFoto();
            }
        });
        image6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberSelected = "6";
                selectFoto();
            }
        });
        // Each icon passes its own image and slot id, so handleDelete can clear the matching
        // myPicN field and build the matching server file name.
        icon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleDelete(icon1, image1, "1");
            }
        });
        icon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleDelete(icon2, image2, "2");
            }
        });
        icon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleDelete(icon3, image3, "3");
            }
        });
        icon4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleDelete(icon4, image4, "4");
            }
        });
        icon5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleDelete(icon5, image5, "5");
            }
        });
        icon6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleDelete(icon6, image6, "6");
            }
        });

        // In "menu" mode the site_no view is hidden and the button is relabelled, and the click
        // handler below then only pops the back stack.
        if (mParam1.equals("menu")) {
            view.findViewById(R.id.site_no).setVisibility(View.GONE);
            ((Button) view.findViewById(R.id.button)).setText("zurück");
        }

        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mParam1.equals("menu")) {
                    AstroloverApp.fragmentManager.popBackStackImmediate();
                } else {
                    // Outside menu mode at least one photo is required, and a non-empty fbId
                    // counts because slot 1 shows that picture; for example, fbId empty and all
                    // six myPic fields empty shows the error popup, while any one non-empty value
                    // calls login with myRecommendedBy.
                    if (AstroloverApp.fbId.length() == 0 && AstroloverApp.myPic1.length() == 0 && AstroloverApp.myPic2.length() == 0 &&
                            AstroloverApp.myPic3.length() == 0 && AstroloverApp.myPic4.length() == 0 && AstroloverApp.myPic5.length() == 0 &&
                            AstroloverApp.myPic6.length() == 0) {
                        AstroloverApp.showCancelablePopup("Fehler", "Bitte lade mindestens ein Foto hoch!");
                    } else {
                        AstroloverApp.login(AstroloverApp.myRecommendedBy);
                    }
                }
            }
        });
        return view;
    }


    /**
     * On API 23 and above the activity's shared permissionsList is cleared and refilled by
     * addPermission; if CAMERA still needs granting, the request is sent and the method returns
     * without starting the picker. Below API 23 the picker starts at once.
     */
    private void selectFoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AstroloverApp.activity.permissionsList.clear();
            AstroloverApp.activity.addPermission(AstroloverApp.activity.permissionsList, Manifest.permission.CAMERA);
            if (AstroloverApp.activity.permissionsList.size() > 0) {
                ActivityCompat.requestPermissions(AstroloverApp.activity,
                        AstroloverApp.activity.permissionsList.toArray(new String[AstroloverApp.activity.permissionsList.size()]),
                        AstroloverApp.activity.REQUEST_CODE_ASK_CAMERA_PERMISSION);
                return;
            }
        }
        // The picker is started on the activity, so its result is delivered to the activity rather
        // than to this fragment.
        CropImage.startPickImageActivity(AstroloverApp.activity);
    }

    /**
     * The icon's current drawable decides the action: cancel_icon means delete after confirmation;
     * anything else forwards the tap to the image so the slot is filled instead.
     */
    public void handleDelete(final ImageView icon, final ImageView image, final String id) {
        if (areDrawablesIdentical(icon.getDrawable(), getActivity().getResources().getDrawable(R.drawable.cancel_icon))) {
            AstroloverApp.showYesNoPopup("Foto löschen?", "Möchtest Du dieses Foto wirklich löschen?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Map<String, String> postParams = new HashMap<>();
                    // The server file name uses the same userId_slot.jpg pattern as uploadFile;
                    // for example, userId "42" and slot "3" give "42_3.jpg".
                    postParams.put("pic", AstroloverApp.userId + "_" + id + ".jpg");
                    new HttpPostAsyncTask(postParams, new AsyncResponse() {
                        @Override
                        public void processFinish(Object result) {
                            // The result is only logged; the slot is reset whatever the server
                            // returned.
                            Log.e("FotoDelete", "Result: " + result);
                            icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.add_icon));
                            // A deleted slot 1 reverts to the fbId picture when one exists,
                            // otherwise slots show the ic_account_border2 placeholder; the
                            // matching myPicN is emptied either way so later checks see the slot
                            // as empty.
                            if (image == image1 && AstroloverApp.fbId.length() > 0) {
                                Picasso.with(AstroloverApp.activity).load("https://graph.facebook.com/" + AstroloverApp.fbId + "/picture?type=large").into(image1);
                                AstroloverApp.myPic1 = "";
                            } else {
                                image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_account_border2));
                                if (image == image1) AstroloverApp.myPic1 = "";
                                else if (image == image2) AstroloverApp.myPic2 = "";
                                else if (image == image3) AstroloverApp.myPic3 = "";
                                else if (image == image4) AstroloverApp.myPic4 = "";
                                else if (image == image5) AstroloverApp.myPic5 = "";
                                else if (image == image6) AstroloverApp.myPic6 = "";
                            }
                        }
                    }).execute(AstroloverApp.baseUrl + "/deletePic.php");
                }
            }, null);
        } else {
            // performClick runs the image's own listener, which sets numberSelected and calls
            // selectFoto.
            image.performClick();
        }
    }

    /**
     * Shows a progress dialog, overwrites the picked file with a 500x500 JPEG, and posts it as a
     * multipart upload named after numberSelected; the dialog is hidden again in both onResponse
     * and onFailure.
     */
    public void uploadFile(final Uri fileUri) {
        // The dialog is shown through runOnUiThread so this method can be called from any thread.
        AstroloverApp.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AstroloverApp.showProgressDialog(true);
            }
        });
        //make the interceptor for logging purposes
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        //create the client
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        //make the retrofit
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AstroloverApp.baseUrl + "/").client(client).build();
        //create the service
        Service service = retrofit.create(Service.class);

        //specify the file we want to upload, scaled down and recompressed as JPEG
        File file = new File(fileUri.getPath());
        // If decoding, scaling or writing throws, the catch leaves the file as it is and the
        // upload continues with whatever the file then holds.
        try {
            Bitmap cBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            // Both sides are forced to 500 pixels without keeping the aspect ratio, and filter
            // false skips bilinear smoothing.
            Bitmap bitmap = Bitmap.createScaledBitmap(cBitmap, 500, 500, false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            byte[] bMapArray = baos.toByteArray();
            FileOutputStream fOutputStream = null;
            // The compressed bytes replace the picked file in place, so the RequestBody built from
            // that file sends the recompressed image.
            fOutputStream = new FileOutputStream(file);
            fOutputStream.write(bMapArray);
            fOutputStream.flush();
            fOutputStream.close();
        } catch (Exception e) {
        }

        // The same slot file name is sent twice: as the multipart file name of part "file" and as
        // a separate plain-text body for postImage.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", AstroloverApp.userId + "_" + numberSelected + ".jpg", requestBody);
        service.postImage(body, RequestBody.create(MediaType.parse("text/plain"), AstroloverApp.userId + "_" + numberSelected + ".jpg")).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.e("FotoFragment", "res: " + response);
                // Retrofit calls onResponse for any HTTP status; an error status is a failure and
                // leaves the slot as it was.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // On success the slot shows the local file, gets cancel_icon, and myPicN becomes
                // the server URL; the regex swaps the last path segment of baseUrl for
                // "/userFotos/", so a base ending in "/app/api" yields "/app/userFotos/" followed
                // by userId_1.jpg.
                if (numberSelected.equals("1")) {
                    image1.setImageURI(fileUri);
                    icon1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_icon));
                    AstroloverApp.myPic1 = AstroloverApp.baseUrl.replaceFirst("/[^/]*$", "/userFotos/") + AstroloverApp.userId + "_1.jpg";
                }
                if (numberSelected.equals("2")) {
                    image2.setImageURI(fileUri);
                    icon2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_icon));
                    AstroloverApp.myPic2 = AstroloverApp.baseUrl.replaceFirst("/[^/]*$", "/userFotos/") + AstroloverApp.userId + "_2.jpg";
                }
                if (numberSelected.equals("3")) {
                    image3.setImageURI(fileUri);
                    icon3.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_icon));
                    AstroloverApp.myPic3 = AstroloverApp.baseUrl.replaceFirst("/[^/]*$", "/userFotos/") + AstroloverApp.userId + "_3.jpg";
                }
                if (numberSelected.equals("4")) {
                    image4.setImageURI(fileUri);
                    icon4.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_icon));
                    AstroloverApp.myPic4 = AstroloverApp.baseUrl.replaceFirst("/[^/]*$", "/userFotos/") + AstroloverApp.userId + "_4.jpg";
                }
                if (numberSelected.equals("5")) {
                    image5.setImageURI(fileUri);
                    icon5.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_icon));
                    AstroloverApp.myPic5 = AstroloverApp.baseUrl.replaceFirst("/[^/]*$", "/userFotos/") + AstroloverApp.userId + "_5.jpg";
                }
                if (numberSelected.equals("6")) {
                    image6.setImageURI(fileUri);
                    icon6.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cancel_icon));
                    AstroloverApp.myPic6 = AstroloverApp.baseUrl.replaceFirst("/[^/]*$", "/userFotos/") + AstroloverApp.userId + "_6.jpg";
                }
                // Hidden only after the slot is updated, so the dialog covers the whole exchange.
                AstroloverApp.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AstroloverApp.showProgressDialog(false);
                    }
                });
            }

            // Reached for network errors and, through onResponse, for non-success HTTP codes; it
            // hides the dialog and prints the error, leaving the slot and myPicN unchanged.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AstroloverApp.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AstroloverApp.showProgressDialog(false);
                    }
                });
                t.printStackTrace();
            }
        });
    }

    /**
     * Equal constant states give a quick match; otherwise both drawables are rendered to bitmaps
     * and compared with sameAs, which needs equal size, config and pixels. Neither argument may be
     * null.
     */
    public static boolean areDrawablesIdentical(Drawable drawableA, Drawable drawableB) {
        Drawable.ConstantState stateA = drawableA.getConstantState();
        Drawable.ConstantState stateB = drawableB.getConstantState();
        // If the constant state is identical, they are using the same drawable resource.
        // However, the opposite is not necessarily true.
        return (stateA != null && stateB != null && stateA.equals(stateB))
                || getBitmap(drawableA).sameAs(getBitmap(drawableB));
    }

    /**
     * A BitmapDrawable yields its own bitmap; any other drawable is drawn onto a new ARGB_8888
     * bitmap of its intrinsic size, at least 1x1.
     */
    public static Bitmap getBitmap(Drawable drawable) {
        Bitmap result;
        if (drawable instanceof BitmapDrawable) {
            result = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // Some drawables have no intrinsic width - e.g. solid colours.
            if (width <= 0) width = 1;
            if (height <= 0) height = 1;
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // The bounds must match the canvas, or draw would use the drawable's old bounds; this
            // changes the bounds of the drawable passed in.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return result;
    }

}
