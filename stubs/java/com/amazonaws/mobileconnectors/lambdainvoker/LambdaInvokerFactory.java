// Stand-in for the AWS Lambda invoker SDK (aws-android-sdk-lambda, not served here): a proxy that POSTs each @LambdaFunction call as JSON to <lambda.endpoint>/<functionName> and reads the JSON answer into the declared return type.
package com.amazonaws.mobileconnectors.lambdainvoker;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The functions' base URL is the System property "lambda.endpoint" (e.g. http://localhost:8080/lambda),
 * read at each call. Context, region and credentials are taken as the real builder takes them; the
 * stand-in does not sign its requests.
 */
public class LambdaInvokerFactory {
    public static final String ENDPOINT_PROPERTY = "lambda.endpoint";

    private final Gson gson = new Gson();

    private LambdaInvokerFactory() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder context(Context context) {
            return this;
        }

        public Builder region(Regions region) {
            return this;
        }

        public Builder credentialsProvider(AWSCredentialsProvider provider) {
            return this;
        }

        public LambdaInvokerFactory build() {
            return new LambdaInvokerFactory();
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> interfaceClass) {
        return (T) Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class<?>[]{interfaceClass},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            switch (method.getName()) {
                                case "equals":
                                    return proxy == args[0];
                                case "hashCode":
                                    return System.identityHashCode(proxy);
                                default:
                                    return interfaceClass.getName() + " lambda proxy";
                            }
                        }
                        LambdaFunction function = method.getAnnotation(LambdaFunction.class);
                        if (function == null) {
                            throw new UnsupportedOperationException(method.getName() + " has no @LambdaFunction");
                        }
                        String payload = args != null && args.length > 0 ? gson.toJson(args[0]) : "";
                        String answer = call(function.functionName(), payload);
                        if (method.getReturnType() == void.class) {
                            return null;
                        }
                        try {
                            return gson.fromJson(answer, method.getGenericReturnType());
                        } catch (JsonParseException e) {
                            if (method.getReturnType() == String.class) {
                                return answer;
                            }
                            throw new AmazonClientException("cannot read the answer of " + function.functionName(), e);
                        }
                    }
                });
    }

    private String call(String functionName, String payload) {
        String base = System.getProperty(ENDPOINT_PROPERTY);
        if (base == null || base.isEmpty()) {
            throw new AmazonClientException("no function endpoint set (System property " + ENDPOINT_PROPERTY + ")");
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(base.endsWith("/") ? base + functionName : base + "/" + functionName);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            byte[] body = payload.getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String answer = in != null ? readAll(in) : "";
            // A failing call gives AmazonClientException here, whereas the SDK reports an error
            // raised by the function itself as LambdaFunctionException.
            if (status >= 400) {
                throw new AmazonClientException(functionName + " failed with HTTP " + status + ": " + answer);
            }
            return answer;
        } catch (IOException e) {
            throw new AmazonClientException("cannot call " + functionName, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        }
    }
}
