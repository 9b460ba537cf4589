/*
 * Computes and checks the accessSign signature. encode stamps a timestamp and the secret into the
 * argument map, sign flattens it into lowercase key=value pairs joined by &, Base64-encodes the
 * UTF-8 text and returns its SHA-1 hex digest, and encode then removes the two added keys. verify
 * rebuilds that digest from a received map and compares it with the signature the map carries,
 * rejecting timestamps more than five minutes away from now.
 */
package pro.jit.api;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;

public class ApiAuthSign {

    /**
     * Turns non-String values into text, so a Long timestamp 12345 becomes "12345".
     */
    private static final ObjectMapper objectMapper = new ObjectMapper()
            .configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true)
            .configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true);

    private static String sign(Map<String, Object> args) throws JsonProcessingException {
        // Keys are ordered ignoring case, so keys that differ only in case collapse into one
        // entry.
        TreeMap<String, Object> sortedArgs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        sortedArgs.putAll(args);

        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, Object> entry : sortedArgs.entrySet()) {
            String value = (entry.getValue() instanceof String) ?
                    (String) entry.getValue() :
                    objectMapper.writeValueAsString(entry.getValue());
            params.append(entry.getKey().toLowerCase())
                    .append("=")
                    .append(value)
                    .append("&");
        }
        // Drops the trailing &; the map is never empty here because both callers add secret.
        params.setLength(params.length() - 1);

        // Base64编码
        String base64Encoded = Base64.getEncoder().encodeToString(params.toString().getBytes(StandardCharsets.UTF_8));

        // SHA1加密
        return DigestUtils.sha1Hex(base64Encoded);
    }

    public static String encode(String secret, long timestamp, Map<String, Object> args) throws JsonProcessingException {
        if (timestamp <= 0) {
            timestamp = System.currentTimeMillis();
        }
        // Writes into the caller's map and removes the keys after signing, so the map must be
        // mutable.
        args.put("timestamp", timestamp);
        args.put("secret", secret);

        String signature = sign(args);
        args.remove("timestamp");
        args.remove("secret");
        return signature;
    }

    public static boolean verify(String secret, Map<String, Object> args) throws JsonProcessingException {
        if (!args.containsKey("timestamp") || !args.containsKey("signature")) {
            return false;
        }

        long timestamp = Long.parseLong(args.get("timestamp").toString());
        if (Math.abs(System.currentTimeMillis() - timestamp) > 5 * 60 * 1000) {
            return false;
        }

        String originalSignature = args.get("signature").toString();
        // Works on a copy so the caller's args keep their signature and never gain the secret.
        Map<String, Object> rest = new TreeMap<>(args);
        rest.put("secret", secret);
        rest.remove("signature");

        String computedSignature = sign(rest);

        return MessageDigest.isEqual(originalSignature.getBytes(StandardCharsets.UTF_8),
                computedSignature.getBytes(StandardCharsets.UTF_8));
    }

}
