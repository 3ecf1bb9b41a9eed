package itc.google.api;

/**
 * Status values of Google's web-service answers (the "status" field); the names are the texts the
 * services send.
 */
public enum Status {
    OK, ZERO_RESULTS, OVER_QUERY_LIMIT, REQUEST_DENIED, INVALID_REQUEST, NOT_FOUND, UNKNOWN_ERROR
}
