package node;

public class LongNode extends ValueNode {
    private final long value;

    public LongNode(long value) {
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
