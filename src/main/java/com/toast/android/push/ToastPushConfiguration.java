/*
 * Immutable push settings: the context, app key, service zone, country and language. They are
 * built through Builder, which requires the context and app key and leaves the other three
 * optional.
 */
package com.toast.android.push;

import android.content.Context;

import androidx.annotation.NonNull;

import com.toast.android.ServiceZone;

/** Settings of a push instance: app key, service zone, country and language. */
public class ToastPushConfiguration {
  private final Context context;
  private final String appKey;
  private final ServiceZone serviceZone;
  private final String country;
  private final String language;

  private ToastPushConfiguration(Builder builder) {
    context = builder.context;
    appKey = builder.appKey;
    serviceZone = builder.serviceZone;
    country = builder.country;
    language = builder.language;
  }

  public Context getContext() {
    return context;
  }

  public String getAppKey() {
    return appKey;
  }

  public ServiceZone getServiceZone() {
    return serviceZone;
  }

  public String getCountry() {
    return country;
  }

  public String getLanguage() {
    return language;
  }

  public static class Builder {
    private final Context context;
    private final String appKey;
    private ServiceZone serviceZone;
    private String country;
    private String language;

    /**
     * Only context and appKey are required. The service zone, country and language stay null
     * unless their setters are called.
     */
    public Builder(@NonNull Context context, @NonNull String appKey) {
      this.context = context;
      this.appKey = appKey;
    }

    /**
     * Each setter returns the builder so that calls can be chained, as MainApplication does.
     */
    public Builder setServiceZone(ServiceZone serviceZone) {
      this.serviceZone = serviceZone;
      return this;
    }

    public Builder setCountry(String country) {
      this.country = country;
      return this;
    }

    public Builder setLanguage(String language) {
      this.language = language;
      return this;
    }

    /**
     * The configuration copies the builder's values when it is built. Later setter calls on the
     * same builder do not change a configuration that has already been built.
     */
    public ToastPushConfiguration build() {
      return new ToastPushConfiguration(this);
    }
  }
}
