package app.camera;

/** Receives the HTTP status of a push-receipt POST, or null when no request completed. */
public interface ReceiptCallback {
    void onResult(Integer status);
}
