/*
 * Checks Sign.signParams on a map that holds a null value: the sign's length must follow the
 * number of keys, and the input map must keep its three entries.
 */
package pro.jit.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class SignTest {

    @Test
    void signHasFloorOfKeysTimesOnePointFourCharsAndLeavesParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("word", "world");
        params.put("count", 3);
        // The null-valued key still counts toward the expected length.
        params.put("empty", null);

        String sign = Sign.signParams(params, "/api/services/hi/sayhello", 1700000000000L);

        assertEquals(7, sign.length()); // 3个参数 + path + timestamp = 5个键，floor(5 * 1.4) = 7
        assertEquals(3, params.size());
        assertEquals("world", params.get("word"));
    }
}
