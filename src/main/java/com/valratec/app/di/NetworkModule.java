package com.valratec.app.di;

import com.valratec.app.network.ApiService;
import com.valratec.app.network.RetrofitClient;
import com.valratec.app.utils.TokenManager;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

import javax.inject.Singleton;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Java, so that Dagger processes it as a source next to the component that installs it.
 */
@Module
@InstallIn(SingletonComponent.class)
public final class NetworkModule {
  private NetworkModule() {
  }

  /**
   * Every call goes to the server address saved at the moment it is made, so a new address from
   * the server dialog applies to the next call without a restart. Calls to the app's server carry
   * the saved token; a 401 to the token still saved, outside sign-in, marks the session expired.
   * Absolute addresses (the version manifest) are left as they are.
   */
  @Provides
  @Singleton
  static ApiService provideApiService(TokenManager tokenManager) {
    String defaultHost = HttpUrl.get(RetrofitClient.BASE_URL).host();
    OkHttpClient client = new OkHttpClient.Builder()
        .addInterceptor(chain -> {
          Request request = chain.request();
          if (!request.url().host().equals(defaultHost)) {
            return chain.proceed(request);
          }
          HttpUrl server = HttpUrl.parse(tokenManager.getServerUrl());
          Request.Builder builder = request.newBuilder();
          if (server != null) {
            builder.url(request.url().newBuilder()
                .scheme(server.scheme()).host(server.host()).port(server.port()).build());
          }
          String token = tokenManager.getToken();
          if (token != null && !token.isEmpty()) {
            builder.header("Authorization", "Bearer " + token);
          }
          Response response = chain.proceed(builder.build());
          // Only the token still saved can expire: a call sent with none, or with one already
          // cleared, has no session left to end.
          if (response.code() == 401 && token != null && token.equals(tokenManager.getToken())
              && !request.url().encodedPath().startsWith("/api/auth/")) {
            SessionEvents.INSTANCE.markExpired();
          }
          return response;
        })
        .build();
    return new Retrofit.Builder()
        .baseUrl(RetrofitClient.BASE_URL)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService.class);
  }
}
