package interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Application interceptor of ConfigDefaults.DEFAULT_CONFIG, the shared backend client. Kind 1 asks
 * the server for a fresh answer on every call (the client keeps no cache), so signal, camera and
 * vote replies are never served from an intermediate cache.
 */
public final class ConfigInterceptor implements Interceptor {
    public final int kind;

    public ConfigInterceptor(int kind) {
        this.kind = kind;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (kind == 1 && request.header("Cache-Control") == null) {
            request = request.newBuilder().header("Cache-Control", "no-cache").build();
        }
        return chain.proceed(request);
    }
}
