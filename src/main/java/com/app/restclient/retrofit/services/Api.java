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

import u5.d0_2;
import u5.i0_2;
import u5.k0_2;

public interface Api {

    // ==================== GET Requests ====================

    /**
     * GET request with URL as dynamic parameter
     */
    @GET
    Call<k0_2> getRequest(@Url String url);

    /**
     * GET request with URL and query parameters as dynamic parameters
     */
    @GET
    Call<k0_2> getRequestWithQueryParams(
            @Url String url,
            @QueryMap Map<String, String> queryParams);

    // ==================== POST Requests ====================

    /**
     * POST request with URL as dynamic parameter, JSON body and custom headers
     */
    @POST
    Call<k0_2> postRequestWithJson(
            @Url String url,
            @Body i0_2 jsonBody,
            @HeaderMap Map<String, String> headers);

    /**
     * POST request with URL, query parameters, JSON body and custom headers as dynamic parameters
     */
    @POST
    Call<k0_2> postRequestWithJson(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @Body i0_2 jsonBody,
            @HeaderMap Map<String, String> headers);

    /**
     * POST request with URL as dynamic parameter, form data fields and custom headers
     */
    @FormUrlEncoded
    @POST
    Call<k0_2> postRequestWithFormParams(
            @Url String url,
            @FieldMap Map<String, String> formFields,
            @HeaderMap Map<String, String> headers);

    /**
     * POST request with URL, query parameters, form data fields and custom headers as dynamic parameters
     */
    @FormUrlEncoded
    @POST
    Call<k0_2> postRequestWithQueryAndFormParams(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @FieldMap Map<String, String> formFields,
            @HeaderMap Map<String, String> headers);

    // ==================== PUT Requests ====================

    /**
     * PUT request with URL as dynamic parameter, JSON body and custom headers
     */
    @PUT
    Call<k0_2> putRequestWithJson(
            @Url String url,
            @Body i0_2 jsonBody,
            @HeaderMap Map<String, String> headers);

    /**
     * PUT request with URL, query parameters, JSON body and custom headers as dynamic parameters
     */
    @PUT
    Call<k0_2> putRequestWithJson(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @Body i0_2 jsonBody,
            @HeaderMap Map<String, String> headers);

    /**
     * PUT request with URL as dynamic parameter, form data fields and custom headers
     */
    @FormUrlEncoded
    @PUT
    Call<k0_2> putRequestWithFormParams(
            @Url String url,
            @FieldMap Map<String, String> formFields,
            @HeaderMap Map<String, String> headers);

    /**
     * PUT request with URL, query parameters, form data fields and custom headers as dynamic parameters
     */
    @FormUrlEncoded
    @PUT
    Call<k0_2> putRequestWithQueryAndFormParams(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @FieldMap Map<String, String> formFields,
            @HeaderMap Map<String, String> headers);

    // ==================== PATCH Requests ====================

    /**
     * PATCH request with URL as dynamic parameter, JSON body and custom headers
     */
    @PATCH
    Call<k0_2> patchRequestWithJson(
            @Url String url,
            @Body i0_2 jsonBody,
            @HeaderMap Map<String, String> headers);

    /**
     * PATCH request with URL, query parameters, JSON body and custom headers as dynamic parameters
     */
    @PATCH
    Call<k0_2> patchRequestWithJson(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @Body i0_2 jsonBody,
            @HeaderMap Map<String, String> headers);

    /**
     * PATCH request with URL as dynamic parameter, form data fields and custom headers
     */
    @FormUrlEncoded
    @PATCH
    Call<k0_2> patchRequestWithFormParams(
            @Url String url,
            @FieldMap Map<String, String> formFields,
            @HeaderMap Map<String, String> headers);

    /**
     * PATCH request with URL, query parameters, form data fields and custom headers as dynamic parameters
     */
    @FormUrlEncoded
    @PATCH
    Call<k0_2> patchRequestWithQueryAndFormParams(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @FieldMap Map<String, String> formFields,
            @HeaderMap Map<String, String> headers);

    // ==================== DELETE Requests ====================

    /**
     * DELETE request with URL as dynamic parameter
     */
    @DELETE
    Call<k0_2> deleteRequest(@Url String url);

    /**
     * DELETE request with URL and query parameters as dynamic parameters
     */
    @DELETE
    Call<k0_2> deleteRequestWithQueryParams(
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
    Call<k0_2> optionsRequest(@Url String url);

    /**
     * OPTIONS request with URL and query parameters as dynamic parameters
     */
    @OPTIONS
    Call<k0_2> optionsRequestWithQueryParams(
            @Url String url,
            @QueryMap Map<String, String> queryParams);

    // ==================== Multipart Upload Requests ====================

    /**
     * POST multipart request with URL, form data fields and file as dynamic parameters
     */
    @Multipart
    @POST
    Call<k0_2> uploadFile(
            @Url String url,
            @PartMap Map<String, i0_2> fields,
            @Part d0_2.b_2 file);

    /**
     * POST multipart request with URL, query parameters and file as body with custom headers
     */
    @Multipart
    @POST
    Call<k0_2> uploadFileAsBody(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @Part d0_2.b_2 file,
            @HeaderMap Map<String, String> headers);

    /**
     * PUT multipart request with URL, query parameters and file as body with custom headers
     */
    @Multipart
    @PUT
    Call<k0_2> uploadFileAsBodyPut(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @Part d0_2.b_2 file,
            @HeaderMap Map<String, String> headers);

    /**
     * PUT multipart request with URL, query parameters, form data fields and multiple files with custom headers
     */
    @Multipart
    @PUT
    Call<k0_2> uploadMultipleFilesPut(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @PartMap Map<String, i0_2> fields,
            @Part List<d0_2.b_2> files,
            @HeaderMap Map<String, String> headers);

    /**
     * PUT multipart request with URL and file as body with custom headers
     */
    @Multipart
    @PUT
    Call<k0_2> uploadFileAsBodyPut(
            @Url String url,
            @Part d0_2.b_2 file,
            @HeaderMap Map<String, String> headers);

    /**
     * PUT multipart request with URL, form data fields and multiple files with custom headers
     */
    @Multipart
    @PUT
    Call<k0_2> uploadMultipleFilesPut(
            @Url String url,
            @PartMap Map<String, i0_2> fields,
            @Part List<d0_2.b_2> files,
            @HeaderMap Map<String, String> headers);

    /**
     * PATCH multipart request with URL, query parameters and file as body with custom headers
     */
    @Multipart
    @PATCH
    Call<k0_2> uploadFileAsBodyPatch(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @Part d0_2.b_2 file,
            @HeaderMap Map<String, String> headers);

    /**
     * PATCH multipart request with URL, query parameters, form data fields and multiple files with custom headers
     */
    @Multipart
    @PATCH
    Call<k0_2> uploadMultipleFilesPatch(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @PartMap Map<String, i0_2> fields,
            @Part List<d0_2.b_2> files,
            @HeaderMap Map<String, String> headers);

    /**
     * PATCH multipart request with URL and file as body with custom headers
     */
    @Multipart
    @PATCH
    Call<k0_2> uploadFileAsBodyPatch(
            @Url String url,
            @Part d0_2.b_2 file,
            @HeaderMap Map<String, String> headers);

    /**
     * PATCH multipart request with URL, form data fields and multiple files with custom headers
     */
    @Multipart
    @PATCH
    Call<k0_2> uploadMultipleFilesPatch(
            @Url String url,
            @PartMap Map<String, i0_2> fields,
            @Part List<d0_2.b_2> files,
            @HeaderMap Map<String, String> headers);

    /**
     * POST multipart request with URL and file as body with custom headers
     */
    @Multipart
    @POST
    Call<k0_2> uploadFileAsBody(
            @Url String url,
            @Part d0_2.b_2 file,
            @HeaderMap Map<String, String> headers);

    /**
     * POST multipart request with URL, query parameters, form data fields and multiple files with custom headers
     */
    @Multipart
    @POST
    Call<k0_2> uploadMultipleFiles(
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @PartMap Map<String, i0_2> fields,
            @Part List<d0_2.b_2> files,
            @HeaderMap Map<String, String> headers);

    /**
     * POST multipart request with URL, form data fields and multiple files with custom headers
     */
    @Multipart
    @POST
    Call<k0_2> uploadMultipleFiles(
            @Url String url,
            @PartMap Map<String, i0_2> fields,
            @Part List<d0_2.b_2> files,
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
    Call<k0_2> insertUserInfo(
            @Url String url,
            @FieldMap Map<String, String> fields);

    /**
     * POST request with dynamic URL for sending collection share notifications
     */
    @FormUrlEncoded
    @POST
    Call<k0_2> sendCollectionShareNotification(
            @Url String url,
            @FieldMap Map<String, String> fields);

    /**
     * POST request with dynamic URL for inserting user push tokens
     */
    @FormUrlEncoded
    @POST
    Call<k0_2> insertUserPushTokens(
            @Url String url,
            @FieldMap Map<String, String> fields);

    /**
     * GET request to fetch data from postman with dynamic URL parameter
     */
    @GET
    Call<k0_2> getDataFromPostman(@Url String url);

    /**
     * POST request to send Firebase notification with dynamic URL parameter
     */
    @Headers("Content-Type: application/json")
    @POST
    Call<k0_2> firebaseNotification(
            @Url String url,
            @Body i0_2 jsonBody);

    /**
     * POST request to send a Firebase Cloud Messaging notification through the FCM HTTP v1 API endpoint
     *
     * @param projectId The Firebase project ID
     * @param jsonBody The JSON notification payload in v1 format
     */
    @Headers("Content-Type: application/json")
    @POST("https://fcm.googleapis.com/v1/projects/{projectId}/messages:send")
    Call<k0_2> firebaseNotificationV1(
            @Path("projectId") String projectId,
            @Body i0_2 jsonBody);

}
