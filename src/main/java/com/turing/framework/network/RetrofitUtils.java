package com.turing.framework.network;

import android.text.TextUtils;

import com.turing.framework.base.BaseApplication;
import com.turing.framework.base.IBaseRequirement;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The one Retrofit of the app, and the way calls are run. The scene classes extend this class.
 */
public class RetrofitUtils {

    /** WeChat's web API host; UserApi names it in absolute URLs. */
    private static final String WECHAT_API_HOST = "api.weixin.qq.com";

    private static Retrofit retrofit;

    /**
     * The Retrofit on the application's base URL, built on first use. Its client sends the current
     * token (header "token") with each request to the server, and sends requests for WeChat's API
     * host to the application's WeChat API base instead.
     */
    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            IBaseRequirement requirement = BaseApplication.getInstance().getBaseRequirement();
                            Request request = chain.request();
                            Request.Builder builder = request.newBuilder();
                            if (WECHAT_API_HOST.equals(request.url().host())) {
                                HttpUrl base = HttpUrl.parse(requirement.getWeChatApiBase());
                                if (base != null) {
                                    builder.url(request.url().newBuilder()
                                            .scheme(base.scheme())
                                            .host(base.host())
                                            .port(base.port())
                                            .build());
                                }
                            } else {
                                String token = requirement.getToken();
                                if (!TextUtils.isEmpty(token)) {
                                    builder.header("token", token);
                                }
                            }
                            return chain.proceed(builder.build());
                        }
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(BaseApplication.getInstance().getBaseRequirement().getBaseUrl())
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Runs the call on an io thread and delivers its result to the observer on the main thread.
     */
    public static <T> void setSubscribe(Observable<T> observable, Observer<T> observer) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
