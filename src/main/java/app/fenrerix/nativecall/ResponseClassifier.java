/*
 * Decides what to do with the HTTP reply to a queued RemovedRecord request, using its status code
 * and its JSON body.
 */
package app.fenrerix.nativecall;

import androidx.annotation.NonNull;

import java.util.Set;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Result.Failure;

public abstract class ResponseClassifier {
    public static final Set<String> terminalCallStatuses =
        kotlin.collections.ArraysKt.toSet(new String[]{"ended", "cancelled", "rejected", "missed"});

    /**
     * A missing status, 401, 404, 408, 409, 425, 429 and any 5xx lead to RETRY. Any other code
     * outside 2xx, such as 400, 403 or 302, leads to DROP_PERMANENT.
     */
    @NonNull public static ResponseAction classifyResponse(@NonNull final TaskRemovedHttpResponse response, @NonNull final RemovedRecord record) {
        final Integer status = response.status;
        if (status == null) return ResponseAction.RETRY;
        final int code = status;
        if (code == 401 || code == 404 || code == 408 || code == 409 || code == 425 || code == 429 || code >= 500) {
            return ResponseAction.RETRY;
        }
        if (code < 200 || code >= 300) return ResponseAction.DROP_PERMANENT;

        // If parsing throws, the error is wrapped as a failure, which becomes a null body and then
        // RETRY.
        Object jsonResult;
        try {
            jsonResult = new JSONObject(response.body);
        } catch (Throwable e) {
            jsonResult = ResultKt.createFailure(e);
        }
        final JSONObject body = (JSONObject) (jsonResult instanceof Failure ? null : jsonResult);
        if (body == null) return ResponseAction.RETRY;

        // A 2xx reply is acknowledged only if every check holds. For example: ok, handled and
        // authoritative are true, outcome is ENDED, requestId and callId match the record, and
        // callStatus is ended. Any miss leads to RETRY, including a callStatus of ENDED in
        // uppercase, since the terminal set is lowercase.
        final boolean validStructuredSuccess = body.optBoolean("ok", false)
            && body.optBoolean("handled", false)
            && body.optBoolean("authoritative", false)
            && kotlin.collections.ArraysKt.toSet(new String[]{"ENDED", "ALREADY_TERMINAL"}).contains(body.optString("outcome"))
            && kotlin.jvm.internal.Intrinsics.areEqual(body.optString("requestId"), record.requestId)
            && kotlin.jvm.internal.Intrinsics.areEqual(body.optString("callId"), record.callId)
            && terminalCallStatuses.contains(body.optString("callStatus"));
        return validStructuredSuccess ? ResponseAction.ACKNOWLEDGE : ResponseAction.RETRY;
    }
}
