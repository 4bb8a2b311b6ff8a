/*
 * Extends FirebaseMessagingService without overriding any callback, holding only a log tag.
 */
package com.ixbenor.app.ixbenor.azurenotifications;

import com.google.firebase.messaging.FirebaseMessagingService;

public class InstanceIDService extends FirebaseMessagingService {

    private String TAG = "FirebaseService";
}
