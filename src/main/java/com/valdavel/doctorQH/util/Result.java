package com.valdavel.doctorQH.util;

import com.valdavel.doctorQH.model.HttpRequestResult;

/**
 * A reply that only its result and message are read from: the same fields as HttpRequestResult,
 * so it is one.
 */
public class Result extends HttpRequestResult<HttpRequestResult.DataCheck> {
}
