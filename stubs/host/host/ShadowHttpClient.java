// Part of the Robolectric host: the network. Every request that the app sends through DefaultHttpClient
// goes to the replacement server for its host (Servers); no socket is opened and no name is looked up.
package host;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HttpContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AbstractHttpClient.class, isInAndroidSdk = false)
public class ShadowHttpClient {

    static class Response extends BasicHttpResponse implements CloseableHttpResponse {
        Response(String body) {
            super(HttpVersion.HTTP_1_1, 200, "OK");
            setEntity(new StringEntity(body, ContentType.create("text/plain", "UTF-8")));
        }

        @Override
        public void close() { }
    }

    @Implementation
    protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
        URI uri = request instanceof HttpUriRequest ? ((HttpUriRequest) request).getURI() : URI.create(request.getRequestLine().getUri());
        // Every request gets 200 OK and a text/plain body; the real client sends it and returns
        // the server's status.
        return new Response(Servers.get(uri));
    }
}
