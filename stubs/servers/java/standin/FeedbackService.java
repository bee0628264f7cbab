/* Stand-in (not the product's code) for the Umeng feedback service: the endpoint the com.umeng.fb
 * stand-in posts to, POST http://SERIP:SERPORT/feedback. Mount it on the backend stand-in's
 * com.sun.net.httpserver server with createContext("/feedback", new FeedbackService()). In memory.
 *   body:   {"uid":..., "contact":{...} (optional), "replies":[{"id","content","created_at"}] (optional)}
 *   answer: {"status":"ok", "replies":[{"id","content","created_at"}]}
 * Each new user reply is answered by one developer reply; the answer carries the developer replies
 * not yet delivered to that uid. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class FeedbackService implements HttpHandler {

    private final Map<String, Map<String, String>> contacts = new HashMap<String, Map<String, String>>();
    private final List<String> userReplies = new ArrayList<String>();
    private final Set<String> seenReplyIds = new HashSet<String>();
    private final Map<String, List<JSONObject>> undelivered = new HashMap<String, List<JSONObject>>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                send(exchange, 405, "{\"status\":\"error\",\"msg\":\"POST only\"}");
                return;
            }
            JSONObject body;
            try {
                body = JSONObject.parseObject(readBody(exchange.getRequestBody()));
            } catch (RuntimeException e) {
                body = null;
            }
            if (body == null || body.getString("uid") == null) {
                send(exchange, 400, "{\"status\":\"error\",\"msg\":\"uid required\"}");
                return;
            }
            send(exchange, 200, answer(body).toJSONString());
        } finally {
            exchange.close();
        }
    }

    private synchronized JSONObject answer(JSONObject body) {
        String uid = body.getString("uid");
        JSONObject contact = body.getJSONObject("contact");
        if (contact != null) {
            Map<String, String> map = new LinkedHashMap<String, String>();
            for (String key : contact.keySet()) {
                map.put(key, contact.getString(key));
            }
            contacts.put(uid, map);
        }
        List<JSONObject> pending = undelivered.get(uid);
        if (pending == null) {
            pending = new ArrayList<JSONObject>();
            undelivered.put(uid, pending);
        }
        JSONArray replies = body.getJSONArray("replies");
        if (replies != null) {
            for (int i = 0; i < replies.size(); i++) {
                JSONObject reply = replies.getJSONObject(i);
                String content = reply.getString("content");
                // a reply sent again after a lost answer is not answered twice
                if (content == null || !seenReplyIds.add(reply.getString("id"))) {
                    continue;
                }
                userReplies.add(content);
                JSONObject devReply = new JSONObject();
                devReply.put("id", UUID.randomUUID().toString());
                devReply.put("content", "您好，您的反馈“" + content + "”已收到，我们会尽快处理！");
                devReply.put("created_at", System.currentTimeMillis());
                pending.add(devReply);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("status", "ok");
        answer.put("replies", new JSONArray(new ArrayList<Object>(pending)));
        pending.clear();
        return answer;
    }

    /** The contents of all user replies received so far, in order. */
    public synchronized List<String> userReplies() {
        return new ArrayList<String>(userReplies);
    }

    /** The contact info last sent for each uid. */
    public synchronized Map<String, Map<String, String>> contacts() {
        return new HashMap<String, Map<String, String>>(contacts);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int len;
        while ((len = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, len);
        }
        return new String(buffer.toByteArray(), "UTF-8");
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] data = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
