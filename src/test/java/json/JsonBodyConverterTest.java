/*
 * Checks JsonBodyConverter on both sides of a request body. buildTree turns a JSONObject into an
 * ApiData tree whose fields hold plain values, nested ApiData or lists of ValueNode, and serialize
 * writes such a tree back as JSON text. prepare edits the JSON headers on a RequestBuilder.
 */
package json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import builder.RequestBuilder;
import method.HttpMethod;
import model.ApiData;
import node.ValueNode;

@RunWith(RobolectricTestRunner.class)
public class JsonBodyConverterTest {
    private final JsonBodyConverter converter = new JsonBodyConverter();

    @Test
    public void buildTreeAndSerializeRoundTrip() throws Exception {
        // The source covers escaped quotes and a slash in a value, a long beyond int range, a
        // double, a boolean, JSON null, nested and empty objects, a mixed array and keys that
        // contain quotes, and all of them must survive the round trip.
        JSONObject source = new JSONObject("{\"s\":\"a\\\"/\",\"i\":1,\"l\":12345678901,\"d\":1.5,\"b\":true,"
                + "\"n\":null,\"o\":{\"k\":\"v\",\"e\":{}},\"a\":[1,\"x\",{\"m\":2},[3],null],"
                + "\"size \\\"L\\\"\":{\"ml\":473},\"list \\\"A\\\"\":[1]}");
        ApiData tree = converter.buildTree(source);
        assertEquals("a\"/", tree.getField("s").getValue());
        assertEquals(12345678901L, tree.getField("l").getValue());
        // JSON null is held as JSONObject.NULL rather than Java null, so serialize can write the
        // key n back with a null value.
        assertEquals(JSONObject.NULL, tree.getField("n").getValue());
        assertEquals("v", ((ApiData) tree.getField("o").getValue()).getField("k").getValue());
        List<?> array = (List<?>) tree.getField("a").getValue();
        assertEquals(5, array.size());
        // Array elements come wrapped in ValueNode, and element 2, the object with m set to 2, is
        // held as an ApiData.
        assertEquals(2, ((ApiData) ((ValueNode) array.get(2)).getValue()).getField("m").getValue());
        // Both sides are reparsed by org.json before the texts are compared, so the same keys and
        // values give the same string.
        assertEquals(source.toString(), new JSONObject(converter.serialize(tree)).toString());
    }

    @Test
    public void prepareSetsJsonHeadersAndKeepsOthersNonObjectRootGivesNull() throws Exception {
        RequestBuilder b = new RequestBuilder("T", "http://127.0.0.1/", HttpMethod.POST);
        ApiData headers = ApiData.create();
        headers.put("X-Id", "7");
        headers.put("Accept", "text/plain");
        b.setHeaders(headers);
        // Starting from X-Id and a text/plain Accept, prepare keeps X-Id, overwrites Accept and
        // adds Content-Type, which makes three headers; with no headers set it leaves only its own
        // two.
        converter.prepare(b);
        assertEquals(3, b.getHeaders().childCount());
        assertEquals("7", b.getHeaders().getField("X-Id").getValue());
        assertEquals("application/json", b.getHeaders().getField("Accept").getValue());
        assertEquals("application/json;charset=UTF-8", b.getHeaders().getField("Content-Type").getValue());
        RequestBuilder bare = new RequestBuilder("T", "http://127.0.0.1/", HttpMethod.POST);
        converter.prepare(bare);
        assertEquals(2, bare.getHeaders().childCount());
        // A tree built from a top-level array rather than an object serializes to null.
        assertNull(converter.serialize(converter.buildTree(new JSONArray("[1]"))));
    }
}
