package node;

public class BooleanNode extends ValueNode {
    private final boolean value;

    public BooleanNode(boolean value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String asText() {
        return String.valueOf(value);
    }
}
