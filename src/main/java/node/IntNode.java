package node;

public class IntNode extends ValueNode {
    private final int value;

    public IntNode(int value) {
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
