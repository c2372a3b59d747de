package com.app.restclient.models.postman;

/**
 * One query parameter of a Postman v1 request: a key/value entry like HeaderData.
 */
public class QueryParams extends HeaderData {
}
