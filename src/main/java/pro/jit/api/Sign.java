/*
 * Computes the short sign header. signParams adds the request path and timestamp to the caller's
 * parameter map and removes them afterwards. In between, signatureObject concatenates keys and
 * values, Base64-encodes and SHA-1 hashes them, and picks evenly spaced hex characters.
 */
package pro.jit.api;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.codec.digest.DigestUtils;

public class Sign {

    // 按键降序拼接参数，取SHA1摘要中等间隔的字符作为签名
    private static String signatureObject(Map<String, Object> params) {
        StringBuilder tmpStr = new StringBuilder();

        // 按键降序拼接非空的键值
        TreeSet<String> sortedKeys = new TreeSet<>(params.keySet());
        sortedKeys.descendingSet().forEach(key -> {
            Object value = params.get(key);
            if (value != null) {
                tmpStr.append(key).append(value);
            }
        });

        // 生成Base64的sha
        String base64Encoded = Base64.getEncoder().encodeToString(tmpStr.toString().getBytes(StandardCharsets.UTF_8));
        String sha = DigestUtils.sha1Hex(base64Encoded);

        int shaLength = sha.length();
        // With path, timestamp and one parameter there are 3 keys: count is floor(4.2) = 4 and
        // step is 40 / 4 = 10, so characters 0, 10, 20 and 30 of the 40-character digest form the
        // sign.
        int count = (int) Math.floor(sortedKeys.size() * 1.4);  // TreeSet的长度有变化，因此，这里要动态计算
        if (count > shaLength) {
            count = shaLength;  // 确保count不超过SHA的长度
        }
        int step = shaLength / count;

        // 构建签名串
        StringBuilder sign = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sign.append(sha.charAt(i * step));
        }

        return sign.toString();
    }

    public static String signParams(Map<String, Object> data, String path, long timestamp) {
        // 将路径和字符串形式的时间戳临时加入到data中
        data.put("path", path);
        data.put("timestamp", String.valueOf(timestamp));
        // 调用签名方法并返回签名结果
        String sign = signatureObject(data);
        data.remove("path");
        data.remove("timestamp");
        return sign;
    }

}
