package com.toast.android.push.notification.action;

/**
 * Dismissing needs no more than ActionHandler's common part: the notification is removed and the
 * listeners are told.
 */
public class DismissAction extends ActionHandler {
}
