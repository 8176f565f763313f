/*
 * Pins down the request signature. The timestamp is added to the sorted parameter map, the map is
 * turned into a query, the same timestamp is appended, and the result is hashed. Empty inputs give
 * empty strings.
 */
package app.http.request;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

/** The requests' sign: md5 of the sorted, unencoded query (without sign) followed by the timestamp. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestSignerTest {
    private static final String T = "1700000000000";

    private static String sign(String... keysAndValues) {
        TreeMap<String, String> params = new TreeMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The timestamp sits both inside the query and after it; because T is fixed, the expected
        // hash can be reproduced.
        params.put("timestamp", T);
        return RequestSigner.md5(RequestSigner.buildQuery(params) + T);
    }

    /**
     * The TreeMap orders these keys as barEnv, channelId, count, localMac, payType, productId,
     * timestamp, userId before the query is built.
     */
    @Test
    public void signIsMd5OfSortedRawQueryPlusTimestamp() {
        // keys in any order come out sorted; the MAC's ':' stays unencoded
        assertEquals("da77fe588ddd20106833d4403ea36d09", sign("userId", "abc_123", "productId", "5", "payType", "22",
                "localMac", "02:00:00:00:00:00", "count", "1", "channelId", "2000", "barEnv", "12"));
    }

    @Test
    public void emptyQueryAndEmptyInputGiveEmptyStrings() {
        assertEquals("", RequestSigner.buildQuery(new TreeMap<String, String>()));
        assertEquals("", RequestSigner.md5(""));
        assertEquals("", RequestSigner.md5(null));
    }
}
