/*
 * String node; asText quotes and escapes with JSONObject.quote, and a null value prints as
 * unquoted null.
 */
package node;

import org.json.JSONObject;

public class StringNode extends ScalarNode {

    public StringNode(String value) {
        super(value);
    }

    @Override
    public String asText() {
        return getValue() == null ? "null" : JSONObject.quote((String) getValue());
    }
}
