package model;

import json.JsonBodyConverter;
import node.ObjectNode;
import node.StringNode;
import node.ValueNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <h1>API 요청/응답 데이터 트리의 노드</h1>
 * key, 값(ValueNode), 자식 항목 목록을 가진다. 객체 노드의 자식이 그 객체의 필드이다.
 */
public class ApiData {
    private final String key;
    private final ValueNode node;
    /**
     * Children keep insertion order, and put replaces in place, so field order stays stable.
     */
    private final List<ApiData> children = new ArrayList<ApiData>();

    public ApiData(String key, ValueNode node) {
        this.key = key;
        this.node = node;
    }

    /**
     * 빈 객체 노드를 만든다.
     */
    public static ApiData create() {
        ApiData data = new ApiData(null, new ObjectNode());
        // Only nodes created here are bound; the public constructor does not bind.
        data.node.bind(data);
        return data;
    }

    /**
     * 같은 key 의 항목이 있으면 바꾸고, 없으면 문자열 항목으로 더한다.
     */
    public void put(String key, String value) {
        // key must not be null once any child exists, since key.equals is called on it.
        ApiData item = new ApiData(key, new StringNode(value));
        for (int i = 0; i < children.size(); i++) {
            // Only the first match is replaced. addChild can still add children with duplicate
            // keys.
            if (key.equals(children.get(i).getKey())) {
                children.set(i, item);
                return;
            }
        }
        children.add(item);
    }

    public String getKey() {
        return key;
    }

    public ValueNode getNode() {
        return node;
    }

    public void addChild(ApiData child) {
        children.add(child);
    }

    public int childCount() {
        return children.size();
    }

    public ApiData childAt(int index) {
        return children.get(index);
    }

    public List<ApiData> getRows() {
        // The live list is returned, so changing it changes this node.
        return children;
    }

    /**
     * @return key 가 같은 자식 항목, 없으면 null
     */
    public ApiData getField(String key) {
        for (ApiData child : children) {
            // When addChild has added duplicate keys, the first match is returned.
            if (key.equals(child.getKey())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Json null(값 노드 없음)은 JSONObject.NULL 로 준다. 그 toString() 은 "null" 이다.
     */
    public Object getValue() {
        Object value = node == null ? null : node.getValue();
        // Example: a node whose value is null gives JSONObject.NULL, which String.valueOf writes
        // as "null".
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * "key":리터럴 형태. key 가 없으면 리터럴만 쓴다.
     */
    public String toJson() {
        String literal = node == null ? "null" : node.asText();
        if (key == null)
            return literal;
        // Example: key a with literal 1 gives "a":1; quote escapes any quotes or control
        // characters in the key.
        return JSONObject.quote(key) + ":" + literal;
    }

    /**
     * 객체 노드는 Json 문자열로, 그 밖의 노드는 toJson() 으로 보인다.
     */
    @Override
    public String toString() {
        if (node instanceof ObjectNode) {
            return new JsonBodyConverter().serialize(this);
        }
        return toJson();
    }
}
