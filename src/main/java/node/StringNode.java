package node;

import org.json.JSONObject;

public class StringNode extends ValueNode {
    private final String value;

    public StringNode(String value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String asText() {
        return value == null ? "null" : JSONObject.quote(value);
    }
}
