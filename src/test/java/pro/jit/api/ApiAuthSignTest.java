/*
 * Tests the ApiAuthSign round trip: params() builds a fresh map on every call, signed() signs that
 * map with encode and then adds timestamp and signature entries, and verify must accept the result
 * but refuse a missing entry, an old timestamp or a changed parameter.
 */
package pro.jit.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ApiAuthSignTest {

    private static Map<String, Object> params() {
        Map<String, Object> params = new HashMap<>();
        params.put("word", "world");
        params.put("count", 3);
        return params;
    }

    private static Map<String, Object> signed(long timestamp) throws Exception {
        Map<String, Object> args = params();
        // encode is called before the two extra keys are added.
        String signature = ApiAuthSign.encode("secret", timestamp, args);
        // The timestamp is stored as a String, the same form the server stub passes to verify.
        args.put("timestamp", String.valueOf(timestamp));
        args.put("signature", signature);
        return args;
    }

    @Test
    void encodedSignatureVerifiesAndLeavesParams() throws Exception {
        Map<String, Object> args = signed(System.currentTimeMillis());
        assertTrue(ApiAuthSign.verify("secret", args));

        args.remove("timestamp");
        args.remove("signature");
        // Comparing against a new params() map shows that verify left the caller's entries
        // unchanged.
        assertEquals(params(), args);
    }

    @Test
    void verifyRefusesMissingStaleOrChangedArgs() throws Exception {
        Map<String, Object> noTimestamp = signed(System.currentTimeMillis());
        noTimestamp.remove("timestamp");
        Map<String, Object> noSignature = signed(System.currentTimeMillis());
        noSignature.remove("signature");
        Map<String, Object> changed = signed(System.currentTimeMillis());
        changed.put("word", "earth");

        assertFalse(ApiAuthSign.verify("secret", noTimestamp));
        assertFalse(ApiAuthSign.verify("secret", noSignature));
        // This map is signed five minutes and one second in the past, so verify must refuse it as
        // too old.
        assertFalse(ApiAuthSign.verify("secret", signed(System.currentTimeMillis() - 5 * 60 * 1000 - 1000)));
        assertFalse(ApiAuthSign.verify("secret", changed));
    }
}
