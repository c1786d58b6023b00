package node;

/**
 * 숫자, 불리언, 문자열 값. asText 는 값의 Json 리터럴이다.
 */
abstract class ScalarNode extends ValueNode {
    private final Object value;

    /**
     * Package-private, so only the typed subclasses in this package build scalars.
     */
    ScalarNode(Object value) {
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
