/*
 * Sends HTTP requests to the algorithm service whose base address is read from the cvp.algo.url
 * system property. Each public method turns a relative path into a request and passes it through
 * execute. The response body is then either decoded as UTF-8 text or returned as raw bytes. GET
 * requests first append every OcrParam as a query parameter.
 */
package kd.ai.cvp.utils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import kd.ai.cvp.entity.param.OcrParam;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class OcrHttpClientUtils {

    /** POST请求算法服务，返回文本 */
    public static String kdCloudHttpClientPost(String path, HttpEntity entity) throws IOException {
        HttpPost post = new HttpPost(url(path));
        post.setEntity(entity);
        return new String(execute(post), StandardCharsets.UTF_8);
    }

    /** GET请求算法服务，返回文本 */
    public static String kdCloudHttpClientGet(String path, List<OcrParam> params) throws IOException {
        return new String(get(path, params), StandardCharsets.UTF_8);
    }

    /** GET请求算法服务，返回文件字节 */
    public static byte[] httpGetResponseFileBytes(String path, List<OcrParam> params) throws IOException {
        return get(path, params);
    }

    private static byte[] get(String path, List<OcrParam> params) throws IOException {
        try {
            URIBuilder builder = new URIBuilder(url(path));
            // Each value goes through String.valueOf, so a null value is sent as the text "null".
            // Repeated names are added as separate parameters rather than replaced.
            params.forEach(p -> builder.addParameter(p.getName(), String.valueOf(p.getValue())));
            return execute(new HttpGet(builder.build()));
        } catch (URISyntaxException e) {
            // The URI error is wrapped so callers only deal with IOException.
            throw new IOException(e);
        }
    }

    private static String url(String path) {
        // The property is read on every call, so a changed address applies to the next request.
        String base = System.getProperty("cvp.algo.url");
        if (base == null) {
            throw new KDBizException(ResManager.loadKDString("未配置cvp.algo.url",
                "OcrHttpClientUtils_0", "ai-cvp-common"));
        }
        // The path is appended as-is with no separator added, so base "B" and path "/ocr" give
        // "B/ocr".
        return base + path;
    }

    private static byte[] execute(HttpUriRequest request) throws IOException {
        // A new client is created per request, and both the client and the response are closed
        // when the method returns or throws.
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(request)) {
            int status = response.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success. A 204 or 302, for example, raises KDBizException
            // with the code, and the body is never read.
            if (status != 200) {
                throw new KDBizException(String.format(ResManager.loadKDString("算法服务请求失败，状态码：%s",
                    "OcrHttpClientUtils_1", "ai-cvp-common"), status));
            }
            return EntityUtils.toByteArray(response.getEntity());
        }
    }
}
