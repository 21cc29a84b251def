/*
 * HTTP verbs that the request builder stores and both clients turn into wire methods.
 */
package com.selvoro.globoidsdk.http;

public enum  GlbHttpMethod {GET, POST, PUT, HEAD, DELETE}
