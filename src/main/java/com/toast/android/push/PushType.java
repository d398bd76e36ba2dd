/*
 * Source-only string constants for the supported push providers; lint checks @PushType arguments
 * against FCM and ADM.
 */
package com.toast.android.push;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({
  PushType.FCM,
  PushType.ADM,
})
@Retention(RetentionPolicy.SOURCE)
public @interface PushType {
  String FCM = "FCM";
  String ADM = "ADM";
}
