/*
 * Checks how ResponseClassifier maps the server's reply to a task-removed report onto retry, drop
 * or acknowledge, for a record with request req-1 and call call-1. A null status and the listed
 * transient codes retry, and the other non-2xx codes drop. A 2xx is acknowledged only for a JSON
 * body naming this request and call, with handled and authoritative set and a terminal outcome and
 * status; anything else retries.
 */
package app.fenrerix.nativecall;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseClassifierTest {
    private static final RemovedRecord RECORD =
        new RemovedRecord("req-1", "call-1", "user-1", "install-1", "device-1", 10L, 20L);

    private static ResponseAction classify(Integer status, String body) {
        return ResponseClassifier.classifyResponse(new TaskRemovedHttpResponse(status, body), RECORD);
    }

    /**
     * The baseline body the classifier acknowledges; each 2xx case below changes one field and
     * expects RETRY.
     */
    private static JSONObject ended() throws Exception {
        return new JSONObject().put("ok", true).put("handled", true).put("authoritative", true)
            .put("outcome", "ENDED").put("requestId", "req-1").put("callId", "call-1").put("callStatus", "ended");
    }

    @Test
    public void statusCodesOutside2xxRetryOrDrop() throws Exception {
        assertEquals(ResponseAction.RETRY, classify(null, ""));
        for (int code : new int[]{401, 404, 408, 409, 425, 429, 500, 503}) {
            // The body would be acknowledged, so only the status decides; 401 and 404 are retried,
            // not dropped.
            assertEquals("status " + code, ResponseAction.RETRY, classify(code, ended().toString()));
        }
        for (int code : new int[]{199, 302, 400, 403, 410, 422}) {
            // 199 and 302 fall outside 2xx and are dropped like the listed 4xx codes.
            assertEquals("status " + code, ResponseAction.DROP_PERMANENT, classify(code, ended().toString()));
        }
    }

    @Test
    public void a2xxIsAcknowledgedOnlyForATerminalOutcomeOfThisRequestAndCall() throws Exception {
        assertEquals(ResponseAction.ACKNOWLEDGE, classify(200, ended().toString()));
        // ALREADY_TERMINAL with callStatus missed is terminal too, and 204 counts as 2xx.
        assertEquals(ResponseAction.ACKNOWLEDGE,
            classify(204, ended().put("outcome", "ALREADY_TERMINAL").put("callStatus", "missed").toString()));

        assertEquals(ResponseAction.RETRY, classify(200, "not json"));
        assertEquals(ResponseAction.RETRY, classify(200, ended().put("handled", false).toString()));
        assertEquals(ResponseAction.RETRY, classify(200, ended().put("authoritative", false).toString()));
        assertEquals(ResponseAction.RETRY, classify(200, ended().put("outcome", "QUEUED").toString()));
        assertEquals(ResponseAction.RETRY, classify(200, ended().put("requestId", "req-2").toString()));
        assertEquals(ResponseAction.RETRY, classify(200, ended().put("callId", "call-2").toString()));
        assertEquals(ResponseAction.RETRY, classify(200, ended().put("callStatus", "ringing").toString()));
    }
}
