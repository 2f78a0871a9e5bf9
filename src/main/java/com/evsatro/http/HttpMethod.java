package com.evsatro.http;

/**
 * doHttp 的请求方式
 */
public enum HttpMethod {
    GET,
    POST
}
