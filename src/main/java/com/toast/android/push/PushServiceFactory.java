/*
 * Maps a push type to a provider service class name, loads that class by reflection and builds it
 * through its one-argument Context constructor, so a provider can only be created when its class
 * is on the classpath.
 */
package com.toast.android.push;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.toast.android.util.Reflect;

import java.lang.reflect.InvocationTargetException;

/**
 * Push service factory.
 *
 * <p>This class provides how to create a push service instance.
 */
public class PushServiceFactory {
  private static final String FCM_SERVICE_CLASS_NAME =
      "com.toast.android.push.fcm.FirebasePushService";
  private static final String ADM_SERVICE_CLASS_NAME =
      "com.toast.android.push.adm.AmazonPushService";

  private PushServiceFactory() {}

  @SuppressWarnings("unchecked")
  @NonNull
  protected static <T extends PushService> T createService(
      @NonNull Context context, @NonNull String pushType) {
    String className = null;
    if (pushType.equals(PushType.FCM)) {
      className = FCM_SERVICE_CLASS_NAME;
    } else if (pushType.equals(PushType.ADM)) {
      className = ADM_SERVICE_CLASS_NAME;
    }

    // An unknown type leaves className null, and each reflection failure is printed and falls
    // through, so both cases end in the same IllegalArgumentException.
    if (!TextUtils.isEmpty(className)) {
      try {
        // The cast is unchecked, so a service of the wrong class fails only where the caller uses
        // the result as T.
        return (T)
            Reflect.getClass(className).getConstructor(Context.class).newInstance(context);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }

    throw new IllegalArgumentException("\"" + pushType + "\" is not supported push type.");
  }
}
