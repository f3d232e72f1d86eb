package de.velnonia.astrolover.EditProfile;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Retrofit interface of the photo upload: the picture as form field "file" and its file name as
 * text part "name".
 */
public interface Service {
    @Multipart
    @POST("uploadPic.php")
    Call<ResponseBody> postImage(@Part MultipartBody.Part file, @Part("name") RequestBody name);
}
