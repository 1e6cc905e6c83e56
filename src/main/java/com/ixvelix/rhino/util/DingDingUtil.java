/*
 * Posts a DingTalk robot text message as JSON to the webhook address held in a static field, and
 * throws IOException on any status other than 200. sendDingMsg is static, so it works only after
 * Spring has built this bean and injected the address.
 */
package com.ixvelix.rhino.util;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Sends text messages to the DingTalk robot whose webhook address is the setting dingding.webhook.
 */
@Component
public class DingDingUtil {

    private static String webhook;

    /**
     * Spring calls this setter on the bean, which fills the static field that the static send
     * method reads.
     */
    @Value("${dingding.webhook}")
    public void setWebhook(String address) {
        webhook = address;
    }

    public static void sendDingMsg(String content) throws IOException {
        JSONObject msg = new JSONObject();
        msg.put("msgtype", "text");
        msg.put("text", Collections.singletonMap("content", content));
        // The body has the form {"msgtype":"text","text":{"content":"..."}}, encoded as UTF-8 to
        // match the Content-Type header.
        byte[] body = msg.toJSONString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(webhook).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        // Asking for the status code completes the request and waits for the answer, within the
        // 5-second read timeout.
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("DingTalk robot answered HTTP " + code);
        }
        // The answer body is read to its end and dropped, which lets HttpURLConnection reuse the
        // connection.
        try (InputStream in = connection.getInputStream()) {
            in.readAllBytes();
        }
    }
}
