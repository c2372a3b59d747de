package com.app.restclient.models.api_data;

/**
 * Body type of Api.fetchUserInfo, which nothing in the app calls.
 */
public class UserInfoData {
}
