package node;

public class DoubleNode extends ValueNode {
    private final double value;

    public DoubleNode(double value) {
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
