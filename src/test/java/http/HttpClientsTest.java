/*
 * Runs three HTTP clients, BaseHttpClient, DefaultHttpClient and MultipartHttpClient, against an
 * in-process HttpServer on a free loopback port. The server handler logs each request into seen as
 * method, URI, Content-Type and body, answers with reply, and takes its status from the codes
 * queue, falling back to 200. run wraps a builder in a NetworkRequest with TextParser, executes
 * it, and appends every status passed to the callback to statuses. Tests then compare what went
 * out, what came back and what was reported.
 */
package http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import builder.RequestBuilder;
import builder.UploadRequestBuilder;
import core.ResponseParser;
import json.JsonBodyConverter;
import method.HttpMethod;
import network.HttpContext;
import network.HttpStack;
import network.NetworkRequest;

@RunWith(RobolectricTestRunner.class)
public class HttpClientsTest {
    private HttpServer server;
    /**
     * One entry per request received, in arrival order; tests read the entries by index.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * Status codes to answer with, each taken once from the head; when the queue is empty the
     * server answers 200.
     */
    private final LinkedList<Integer> codes = new LinkedList<>();
    private final List<Integer> statuses = new ArrayList<>();
    /**
     * Body of every answer; a test may change it before it runs requests.
     */
    private String reply = "{\"ok\":\"1\"}";

    @Before
    public void start() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            // A missing Content-Type header is logged as the text null, as the GET test expects.
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                    + ex.getRequestHeaders().getFirst("Content-Type") + " " + body);
            byte[] out = reply.getBytes(UTF_8);
            ex.sendResponseHeaders(codes.isEmpty() ? 200 : codes.poll(), out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    // What a caller's parser does: keep the text, and fail on text that is not JSON.
    static class TextParser implements ResponseParser {
        NetworkRequest request;

        public void prepare(NetworkRequest request, HttpContext config) {
            this.request = request;
        }

        /**
         * The text is stored on the builder before the JSON check, so getBody holds the reply even
         * when parsing throws JSONException.
         */
        public void parse(InputStream stream) throws IOException, JSONException {
            String text = new String(stream.readAllBytes(), UTF_8);
            request.getBuilder().setResponseText(text);
            new JSONObject(text);
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private NetworkRequest run(BaseHttpClient client, RequestBuilder b) throws Exception {
        NetworkRequest request = new NetworkRequest(b, new TextParser());
        client.setInterceptor(new HttpStack(null));
        // Only the first callback argument is recorded, one entry per callback.
        client.execute(request, (s, r) -> statuses.add(s));
        return request;
    }

    private RequestBuilder jsonPost(int maxRetries) {
        RequestBuilder b = new RequestBuilder("T", url("/p"), HttpMethod.POST);
        JsonBodyConverter converter = new JsonBodyConverter();
        converter.prepare(b);
        // The combiner serializes the body map when the request is sent, so fields put after this
        // line, such as mbrNo, are included.
        b.setCombiner(m -> converter.serialize(m.getBodyData()));
        // The quote checks escaping: the sent body must read {"mbrNo":"M\"1"}.
        b.getBodyData().put("mbrNo", "M\"1");
        b.setMaxRetries(maxRetries);
        return b;
    }

    @Test
    public void postSendsJsonRetriesWhileNot200AndReleases() throws Exception {
        // Two 202 answers and then the default 200 make three requests in all, each reported with
        // status 3.
        codes.addAll(Arrays.asList(202, 202));
        RequestBuilder b = jsonPost(5);
        NetworkRequest request = run(new BaseHttpClient(), b);
        assertEquals(3, seen.size());
        assertEquals("POST /p application/json;charset=UTF-8 {\"mbrNo\":\"M\\\"1\"}", seen.get(2));
        assertEquals(Arrays.asList(3, 3, 3), statuses);
        assertEquals(reply, b.getBody());
        // released: the reply stream is closed
        assertThrows(IOException.class, () -> request.getTransaction().getInputStream().read());
        // the limit: always 202, two tries at most
        codes.addAll(Arrays.asList(202, 202, 202));
        // With a limit of 2 and a 202 every time, only two more requests arrive, taking seen from
        // 3 to 5.
        run(new BaseHttpClient(), jsonPost(2));
        assertEquals(5, seen.size());
    }

    @Test
    public void getSendsBodyFieldsAsQueryAndParserReadsReply() throws Exception {
        RequestBuilder b = new RequestBuilder("G", url("/g"), HttpMethod.GET);
        // Body fields must go out as a form-encoded query with no request body: the space becomes
        // + and & becomes %26.
        b.getBodyData().put("q", "a b&c");
        b.getBodyData().put("n", "1");
        run(new DefaultHttpClient(), b);
        assertEquals("GET /g?q=a+b%26c&n=1 null ", seen.get(0));
        assertEquals(reply, b.getBody());
    }

    @Test
    public void multipartUploadsFileAndReadsReply() throws Exception {
        File file = File.createTempFile("upl", ".txt");
        file.deleteOnExit();
        // A 2500-character file, used to check that the whole file is sent inside the multipart
        // frame.
        String content = "0123456789".repeat(250);
        Files.write(file.toPath(), content.getBytes(UTF_8));
        UploadRequestBuilder b = new UploadRequestBuilder("U", url("/u"), file.getPath());
        run(new MultipartHttpClient(), b);
        assertEquals("POST /u multipart/form-data;boundary=drLibrary --drLibrary\r\n"
                + "Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + file.getName()
                + "\"\r\n\r\n" + content + "\r\n--drLibrary--\r\n", seen.get(0));
        assertEquals(reply, b.getBody());
        // an error answer fails the upload as the connection reports it
        codes.add(500);
        assertThrows(IOException.class, () -> run(new MultipartHttpClient(), b));
        // The successful upload reported no status, so the list holds only the 0 from the failed
        // upload.
        assertEquals(Arrays.asList(0), statuses);
    }

    @Test
    public void failuresReportZeroOr32AndThrow() throws Exception {
        reply = "not json";
        // With maxRetries 0, the non-JSON reply makes the parser throw, and the statuses reported
        // are 3 and then 32 twice.
        assertThrows(JSONException.class, () -> run(new BaseHttpClient(), jsonPost(0)));
        assertEquals(Arrays.asList(3, 32, 32), statuses);
        statuses.clear();
        // A file name this test never creates, so the upload fails when it opens the file.
        String missing = new File(System.getProperty("java.io.tmpdir"), "none.txt").getPath();
        assertThrows(IOException.class, () -> run(new MultipartHttpClient(), new UploadRequestBuilder("U", url("/u"), missing)));
        // Once the server is stopped, connecting fails with ConnectException for both clients.
        server.stop(0);
        assertThrows(ConnectException.class, () -> run(new BaseHttpClient(), jsonPost(0)));
        assertThrows(ConnectException.class, () -> run(new DefaultHttpClient(), new RequestBuilder("G", url("/g"), HttpMethod.GET)));
        // The missing file and the two refused connections together report four zeros.
        assertEquals(Arrays.asList(0, 0, 0, 0), statuses);
    }
}
