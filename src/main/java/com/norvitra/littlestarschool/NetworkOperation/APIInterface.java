/*
 * Declares the form-encoded POST calls for student videos and classes, each field sent under the
 * exact name the server expects. The paths are relative to the base address APIClient gives
 * Retrofit.
 */
package com.norvitra.littlestarschool.NetworkOperation;

import com.norvitra.littlestarschool.model.GeneralResponce;
import com.norvitra.littlestarschool.model.VideoResponceModel;
import com.norvitra.littlestarschool.model.VideoStatusResponceModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIInterface {

    /**
     * All four values are sent as strings. CustomPlayerControlActivity passes the duration in
     * whole seconds, taken from the player or else from the video details.
     */
    @FormUrlEncoded
    @POST("studentvideostatus")
    Call<VideoStatusResponceModel> updateVideoStatus(@Field("StudentId") String StudentId, @Field("VideoStatus") String VideoStatus,
                                                     @Field("VideoClassId") String VideoClassId, @Field("CurrentDuration") String CurrentDuration);

    @FormUrlEncoded
    @POST("studentvideoduration")
    Call<VideoStatusResponceModel> updateVideoDuration(@Field("StudentId") String StudentId, @Field("VideoClassId") String VideoClassId,
                                                       @Field("Duration") String Duration);

    @FormUrlEncoded
    @POST("studentvideodetails")
    Call<VideoResponceModel> getVideoDetails(@Field("StudentId") String StudentId, @Field("VideoClassId") String VideoClassId);

    @FormUrlEncoded
    @POST("studentclasses")
    Call<GeneralResponce> getStudentClasses(@Field("StudentId") String StudentId);
}
