package com.toast.android.push.tag;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.toast.android.push.PushResult;

import java.util.Set;

/** Receives the result of a user tag call and the user's tags after it, on the UI thread. */
public interface UserTagCallback {
  void onResult(@NonNull PushResult result, @Nullable Set<String> tags);
}
