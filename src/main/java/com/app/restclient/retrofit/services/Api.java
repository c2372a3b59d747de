package com.app.restclient.retrofit.services;

import com.app.restclient.models.api_data.UserInfoData;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.OPTIONS;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface Api {

    // ==================== GET Requests ====================

    /**
     * GET request with URL as dynamic parameter
     */
    @GET
    Call<ResponseBody> getRequest(@Url String url);

    /**
     * GET request with URL and query parameters as dynamic parameters
     */
    @GET
    Call<ResponseBody> getRequestWithQueryParams(
            @Url String url,
            @QueryMap Map<String, String> queryParams);

    // ==================== POST Requests ====================

    /**
     * POST request with URL as dynamic parameter, JSON body and custom headers
     */
    @POST
    Call<ResponseBody> postRequestWithJson(
            @Url String url,
            @Body RequestBody jsonBody,
            @HeaderMap Map<String, String> headers);

    /**
     * POST request with URL, query parameters, JSON body and custom headers as dynamic parameters
     */
    @POST
    Call<ResponseBody> postRequestWithJson(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @Body RequestBody jsonBody,
            @HeaderMap Map<String, String> headers);

    /**
     * POST request with URL as dynamic parameter, form data fields and custom headers
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postRequestWithFormParams(
            @Url String url,
            @FieldMap Map<String, String> formFields,
            @HeaderMap Map<String, String> headers);

    /**
     * POST request with URL, query parameters, form data fields and custom headers as dynamic parameters
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postRequestWithQueryAndFormParams(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @FieldMap Map<String, String> formFields,
            @HeaderMap Map<String, String> headers);

    // ==================== PUT Requests ====================

    /**
     * PUT request with URL as dynamic parameter, JSON body and custom headers
     */
    @PUT
    Call<ResponseBody> putRequestWithJson(
            @Url String url,
            @Body RequestBody jsonBody,
            @HeaderMap Map<String, String> headers);

    /**
     * PUT request with URL, query parameters, JSON body and custom headers as dynamic parameters
     */
    @PUT
    Call<ResponseBody> putRequestWithJson(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @Body RequestBody jsonBody,
            @HeaderMap Map<String, String> headers);

    /**
     * PUT request with URL as dynamic parameter, form data fields and custom headers
     */
    @FormUrlEncoded
    @PUT
    Call<ResponseBody> putRequestWithFormParams(
            @Url String url,
            @FieldMap Map<String, String> formFields,
            @HeaderMap Map<String, String> headers);

    /**
     * PUT request with URL, query parameters, form data fields and custom headers as dynamic parameters
     */
    @FormUrlEncoded
    @PUT
    Call<ResponseBody> putRequestWithQueryAndFormParams(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @FieldMap Map<String, String> formFields,
            @HeaderMap Map<String, String> headers);

    // ==================== PATCH Requests ====================

    /**
     * PATCH request with URL as dynamic parameter, JSON body and custom headers
     */
    @PATCH
    Call<ResponseBody> patchRequestWithJson(
            @Url String url,
            @Body RequestBody jsonBody,
            @HeaderMap Map<String, String> headers);

    /**
     * PATCH request with URL, query parameters, JSON body and custom headers as dynamic parameters
     */
    @PATCH
    Call<ResponseBody> patchRequestWithJson(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @Body RequestBody jsonBody,
            @HeaderMap Map<String, String> headers);

    /**
     * PATCH request with URL as dynamic parameter, form data fields and custom headers
     */
    @FormUrlEncoded
    @PATCH
    Call<ResponseBody> patchRequestWithFormParams(
            @Url String url,
            @FieldMap Map<String, String> formFields,
            @HeaderMap Map<String, String> headers);

    /**
     * PATCH request with URL, query parameters, form data fields and custom headers as dynamic parameters
     */
    @FormUrlEncoded
    @PATCH
    Call<ResponseBody> patchRequestWithQueryAndFormParams(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @FieldMap Map<String, String> formFields,
            @HeaderMap Map<String, String> headers);

    // ==================== DELETE Requests ====================

    /**
     * DELETE request with URL as dynamic parameter
     */
    @DELETE
    Call<ResponseBody> deleteRequest(@Url String url);

    /**
     * DELETE request with URL and query parameters as dynamic parameters
     */
    @DELETE
    Call<ResponseBody> deleteRequestWithQueryParams(
            @Url String url,
            @QueryMap Map<String, String> queryParams);

    // ==================== HEAD Requests ====================

    /**
     * HEAD request with URL as dynamic parameter
     */
    @HEAD
    Call<Void> headRequest(@Url String url);

    /**
     * HEAD request with URL and query parameters as dynamic parameters
     */
    @HEAD
    Call<Void> headRequestWithQueryParams(
            @Url String url,
            @QueryMap Map<String, String> queryParams);

    // ==================== OPTIONS Requests ====================

    /**
     * OPTIONS request with URL as dynamic parameter
     */
    @OPTIONS
    Call<ResponseBody> optionsRequest(@Url String url);

    /**
     * OPTIONS request with URL and query parameters as dynamic parameters
     */
    @OPTIONS
    Call<ResponseBody> optionsRequestWithQueryParams(
            @Url String url,
            @QueryMap Map<String, String> queryParams);

    // ==================== Multipart Upload Requests ====================

    /**
     * POST multipart request with URL, form data fields and file as dynamic parameters
     */
    @Multipart
    @POST
    Call<ResponseBody> uploadFile(
            @Url String url,
            @PartMap Map<String, RequestBody> fields,
            @Part MultipartBody.Part file);

    /**
     * POST multipart request with URL, query parameters and file as body with custom headers
     */
    @Multipart
    @POST
    Call<ResponseBody> uploadFileAsBody(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @Part MultipartBody.Part file,
            @HeaderMap Map<String, String> headers);

    /**
     * PUT multipart request with URL, query parameters and file as body with custom headers
     */
    @Multipart
    @PUT
    Call<ResponseBody> uploadFileAsBodyPut(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @Part MultipartBody.Part file,
            @HeaderMap Map<String, String> headers);

    /**
     * PUT multipart request with URL, query parameters, form data fields and multiple files with custom headers
     */
    @Multipart
    @PUT
    Call<ResponseBody> uploadMultipleFilesPut(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @PartMap Map<String, RequestBody> fields,
            @Part List<MultipartBody.Part> files,
            @HeaderMap Map<String, String> headers);

    /**
     * PUT multipart request with URL and file as body with custom headers
     */
    @Multipart
    @PUT
    Call<ResponseBody> uploadFileAsBodyPut(
            @Url String url,
            @Part MultipartBody.Part file,
            @HeaderMap Map<String, String> headers);

    /**
     * PUT multipart request with URL, form data fields and multiple files with custom headers
     */
    @Multipart
    @PUT
    Call<ResponseBody> uploadMultipleFilesPut(
            @Url String url,
            @PartMap Map<String, RequestBody> fields,
            @Part List<MultipartBody.Part> files,
            @HeaderMap Map<String, String> headers);

    /**
     * PATCH multipart request with URL, query parameters and file as body with custom headers
     */
    @Multipart
    @PATCH
    Call<ResponseBody> uploadFileAsBodyPatch(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @Part MultipartBody.Part file,
            @HeaderMap Map<String, String> headers);

    /**
     * PATCH multipart request with URL, query parameters, form data fields and multiple files with custom headers
     */
    @Multipart
    @PATCH
    Call<ResponseBody> uploadMultipleFilesPatch(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @PartMap Map<String, RequestBody> fields,
            @Part List<MultipartBody.Part> files,
            @HeaderMap Map<String, String> headers);

    /**
     * PATCH multipart request with URL and file as body with custom headers
     */
    @Multipart
    @PATCH
    Call<ResponseBody> uploadFileAsBodyPatch(
            @Url String url,
            @Part MultipartBody.Part file,
            @HeaderMap Map<String, String> headers);

    /**
     * PATCH multipart request with URL, form data fields and multiple files with custom headers
     */
    @Multipart
    @PATCH
    Call<ResponseBody> uploadMultipleFilesPatch(
            @Url String url,
            @PartMap Map<String, RequestBody> fields,
            @Part List<MultipartBody.Part> files,
            @HeaderMap Map<String, String> headers);

    /**
     * POST multipart request with URL and file as body with custom headers
     */
    @Multipart
    @POST
    Call<ResponseBody> uploadFileAsBody(
            @Url String url,
            @Part MultipartBody.Part file,
            @HeaderMap Map<String, String> headers);

    /**
     * POST multipart request with URL, query parameters, form data fields and multiple files with custom headers
     */
    @Multipart
    @POST
    Call<ResponseBody> uploadMultipleFiles(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @PartMap Map<String, RequestBody> fields,
            @Part List<MultipartBody.Part> files,
            @HeaderMap Map<String, String> headers);

    /**
     * POST multipart request with URL, form data fields and multiple files with custom headers
     */
    @Multipart
    @POST
    Call<ResponseBody> uploadMultipleFiles(
            @Url String url,
            @PartMap Map<String, RequestBody> fields,
            @Part List<MultipartBody.Part> files,
            @HeaderMap Map<String, String> headers);

    // ==================== Other Methods ====================

    /**
     * GET request that fetches user information from a dynamic URL
     */
    @GET
    Call<UserInfoData> fetchUserInfo(@Url String url);

    /**
     * POST request with dynamic URL for inserting user information
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> insertUserInfo(
            @Url String url,
            @FieldMap Map<String, String> fields);

    /**
     * POST request with dynamic URL for sending collection share notifications
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> sendCollectionShareNotification(
            @Url String url,
            @FieldMap Map<String, String> fields);

    /**
     * POST request with dynamic URL for inserting user push tokens
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> insertUserPushTokens(
            @Url String url,
            @FieldMap Map<String, String> fields);

    /**
     * GET request to fetch data from postman with dynamic URL parameter
     */
    @GET
    Call<ResponseBody> getDataFromPostman(@Url String url);

    /**
     * POST request to send Firebase notification with dynamic URL parameter
     */
    @Headers("Content-Type: application/json")
    @POST
    Call<ResponseBody> firebaseNotification(
            @Url String url,
            @Body RequestBody jsonBody);

    /**
     * POST request to send a Firebase Cloud Messaging notification through the FCM HTTP v1 API endpoint
     *
     * @param projectId The Firebase project ID
     * @param jsonBody The JSON notification payload in v1 format
     */
    @Headers("Content-Type: application/json")
    @POST("https://fcm.googleapis.com/v1/projects/{projectId}/messages:send")
    Call<ResponseBody> firebaseNotificationV1(
            @Path("projectId") String projectId,
            @Body RequestBody jsonBody);

}
