/*
 * Converts between JSON and the ApiData tree. buildTree walks a parsed JSONObject or JSONArray
 * with an explicit stack, turning each value into a ValueNode through toNode and attaching it
 * under an ApiData. serialize walks an ApiData tree back into a JSON string using a stack of Frame
 * records. Both walks are iterative, so deep nesting does not recurse. prepare sets JSON request
 * headers before sending, and readBody hands back the response body text unchanged.
 */
package json;

import java.util.Iterator;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import builder.RequestBuilder;
import app.log.DebugLog;
import model.ApiData;
import network.NetworkRequest;
import node.ArrayNode;
import node.BooleanNode;
import node.DoubleNode;
import node.FloatNode;
import node.IntNode;
import node.LongNode;
import node.ObjectNode;
import node.StringNode;
import node.ValueNode;

/**
 * <h1>Json 형태의 응답 처리, 문자열 및 ApiData serialize/deserialize 기능의 추상 클래스의 구현 클래스</h1>
 */

public class JsonBodyConverter extends Converter<String> {
    /**
     * <h3>요청 전에 수행하는 작업</h3>
     * <p>
     * HTTP 요청 헤더를 다음과 같이 설정한다(application/json 형식의 요청과 응답)
     * <ul><li>Accept: application/json</li>
     * <li>Content-Type: application/json;charset=UTF-8</li></ul>
     *
     * @param request 헤더를 설정할 RequestBuilder 객체
     */

    @Override
    public void prepare(RequestBuilder request) {
        ApiData headers = request.getHeaders();
        // A request without headers gets a fresh ApiData, so the puts below never hit null;
        // setHeaders then stores it, which matters when a new one was created.
        if (headers == null) headers = ApiData.create();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json;charset=UTF-8");
        request.setHeaders(headers);
    }

    public boolean isObjectNode(ApiData actualRoot) {
        if (actualRoot.getNode() instanceof ObjectNode)
            return true;
        else
            return false;
    }

    /**
     * JSONObject and JSONArray become empty containers that buildTree fills later, and scalars are
     * wrapped as they are. Any other type, such as JSONObject.NULL or a BigDecimal number, yields
     * null.
     */
    protected ValueNode toNode(Object data) {
        if (data instanceof String) {
            return new StringNode((String) data);
        }
        if (data instanceof JSONArray) {
            return new ArrayNode();
        }
        if (data instanceof JSONObject) {
            return new ObjectNode();
        }
        if (data instanceof Boolean) {
            return new BooleanNode((Boolean) data);
        }
        if (data instanceof Integer) {
            return new IntNode(((Integer) data).intValue());
        }
        if (data instanceof Long) {
            return new LongNode(((Long) data).longValue());
        }
        if (data instanceof Float) {
            return new FloatNode(((Float) data).floatValue());
        }
        if (data instanceof Double) {
            return new DoubleNode(((Double) data).doubleValue());
        }
        return null;
    }

    /**
     * <h3>JSONObject/JSONArray를 스택으로 순회하며 ApiData 트리로 변환</h3>
     */
    public ApiData buildTree(Object root) {
        // Each Pending pairs an ApiData still to be filled with the JSON value it came from.
        // Children are attached to their parent at once, so sibling order follows key or index
        // iteration even though containers are expanded in LIFO order.
        Stack<Pending> stack = new Stack<Pending>();
        // For a scalar root no container branch runs, and the single-node ApiData is returned; for
        // an unsupported type its node is null.
        ApiData actualRoot = new ApiData(null, toNode(root));
        Pending pending = new Pending(actualRoot, root);
        stack.push(pending);
        while (!stack.isEmpty()) {
            pending = stack.pop();
            Object pendingData = pending.data;
            if (pendingData instanceof JSONObject) {

                JSONObject jsonObj = (JSONObject) pendingData;
                pending.node.getNode().bind(pending.node);
                Iterator<?> jsonObj_keys = jsonObj.keys();
                String currentKey;
                while (jsonObj_keys.hasNext()) {

                    currentKey = (String) jsonObj_keys.next();

                    // A key whose get fails is printed and skipped, and the remaining keys are
                    // still processed.
                    try {
                        Object obj = jsonObj.get(currentKey);
                        ValueNode objNode = toNode(obj);
                        ApiData objData = new ApiData(currentKey, objNode);
                        pending.node.addChild(objData);
                        if (obj instanceof JSONObject || obj instanceof JSONArray) {
                            stack.push(new Pending(objData, obj));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            } else if (pendingData instanceof JSONArray) {
                // Unlike the object branch, this try wraps the whole loop, so a failing element
                // drops it and every later element of this array.
                try {

                    // The cast holds because toNode made an ArrayNode for every JSONArray.
                    ArrayNode arrayNode = (ArrayNode) pending.node.getNode();
                    ValueNode objNode;

                    JSONArray jsonAry = (JSONArray) pending.data;
                    for (int i = 0; i < jsonAry.length(); i++) {

                        Object obj = jsonAry.get(i);
                        objNode = toNode(obj);
                        arrayNode.add(objNode);
                        if (obj instanceof JSONObject || obj instanceof JSONArray) {

                            // Array elements have no key, so a nested container is wrapped in a
                            // keyless ApiData that is never added as a child; it only lets a later
                            // pass fill objNode.
                            stack.push(new Pending(new ApiData(null, objNode), obj));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return actualRoot;
    }

    private class Pending {
        public ApiData node;
        public Object data;

        public Pending(ApiData node, Object data) {
            this.node = node;
            this.data = data;
        }
    }

    /**
     * One level of serialize in progress: builder collects the text of children already finished,
     * and index is the next child or array element to emit.
     */
    class Frame {
        public Frame(StringBuilder builder, int index, ApiData node) {
            this.builder = builder;
            this.index = index;
            this.node = node;
        }
        public StringBuilder builder;
        public int index;
        public ApiData node;
    }

    /**
     * <h3>ApiData 트리를 스택으로 순회하며 Json 문자열로 변환</h3>
     */
    public String serialize(ApiData root) {
        // Only an object root is accepted; anything else logs and returns null.
        if (!isObjectNode(root)) { // apiData must be ObjectNode
            DebugLog.infoAt(0, getClass().getName(), "Check Root Param");
            return null;
        }

        boolean isObjectNode;
        String key;
        ApiData n;
        Stack<JsonBodyConverter.Frame> stack = new Stack<JsonBodyConverter.Frame>();
        JsonBodyConverter.Frame root_data = new JsonBodyConverter.Frame(new StringBuilder(),0, root);
        stack.push(root_data);

        while (!stack.isEmpty()) {
            // The top frame is peeked, not popped, so a container stays on the stack until all its
            // children are done; ", " is written before every child but the first.
            root_data = stack.peek();
            isObjectNode = root_data.node.getNode() instanceof ObjectNode;

            if (isObjectNode) { // JsonObject
                key = "";
                n = root_data.node;
                if (root_data.index < n.childCount()) {
                    if (root_data.index != 0) {
                        root_data.builder.append(", ");
                    }
                    stack.push(new Frame(new StringBuilder(),0, n.childAt(root_data.index)));
                    root_data.index++;
                } else {
                    root_data = stack.pop();
                    if (root_data.node.getKey() != null) {
                        key = JSONObject.quote(root_data.node.getKey()) + ":";
                    }
                    // When the stack empties, the finished root text is stored back in its own
                    // builder, and the return below reads it because root_data then holds the root
                    // frame. Example: an object with leaf a and an array b holding 1 gives a's
                    // toJson text, then ", ", then "\"b\":[" plus 1's asText plus "]", all wrapped
                    // in braces. A root from buildTree has a null key, so no prefix is added.
                    if (stack.isEmpty()) {
                        root_data.builder = new StringBuilder(key + String.format("{%1$s}", root_data.builder));
                    } else
                        stack.peek().builder.append(key + String.format("{%1$s}", root_data.builder));
                }
            } else { // ArrayNode or ValueNode

                if (root_data.node.getNode() instanceof ArrayNode) {
                    key = "";
                    ArrayNode array;
                    array = (ArrayNode) root_data.node.getNode();
                    if (root_data.index < array.size()) {

                        if (root_data.index != 0) {
                            root_data.builder.append(", ");
                        }

                        ValueNode item = array.get(root_data.index);
                        // 오브젝트 인지 검사
                        if (item instanceof ObjectNode) {
                            // An object element is descended into through the ApiData its getValue
                            // returns. Other elements, nested arrays included, are written inline
                            // with asText, and a null slot as the literal null.
                            stack.push(new Frame(new StringBuilder(),0, (ApiData) array.get(root_data.index).getValue()));
                        } else {
                            root_data.builder.append(item == null ? "null" : item.asText());
                        }
                        root_data.index++;
                    } else {

                        root_data = stack.pop();
                        if (root_data.node.getKey() != null) {
                            key = JSONObject.quote(root_data.node.getKey()) + ":";
                        }
                        if (stack.isEmpty()) {
                            root_data.builder = new StringBuilder(key + String.format("[%1$s]", root_data.builder));
                        } else
                            stack.peek().builder.append(key + String.format("[%1$s]", root_data.builder));
                    }
                } else {
                    // A leaf pops at once and its toJson text goes to the parent; the root can
                    // never be a leaf because of the check at the top.
                    root_data = stack.pop();
                    if (!stack.isEmpty()) {
                        stack.peek().builder.append(root_data.node.toJson());
                    }
                }
            }

        }

        return root_data.builder.toString();
    }

    /**
     * <h3>서버로부터 받은 application/json 응답을 문자열로 변환</h3>
     *
     * @param request HTTP 요청 결과를 담고 있는 RequestBuilder 객체
     * @return 응답 문자열
     */

    @Override
    public String readBody(RequestBuilder request) {
        // The body string is returned without parsing; buildTree is the separate step for getting
        // a tree.
        return request.getBody();
    }

    @Override
    public NetworkRequest addValue(NetworkRequest nr, Object v) {
        return nr;
    }


    
}
