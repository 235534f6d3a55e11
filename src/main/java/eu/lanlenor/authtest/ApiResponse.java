package eu.lanlenor.authtest;

/**
 * One backend answer from AuthTestActivity.sendRequest: the HTTP status and the parsed JSON body
 * (an empty object when the body was not JSON).
 */
public final class ApiResponse {
    public final int status;
    public final Object body;

    public ApiResponse(int status, Object body) {
        this.status = status;
        this.body = body;
    }
}
