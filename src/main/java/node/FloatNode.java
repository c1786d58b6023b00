package node;

public class FloatNode extends ValueNode {
    private final float value;

    public FloatNode(float value) {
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
