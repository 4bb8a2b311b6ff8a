package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Azure notification hub client, a server that is not here. Each register call
 * makes a new registration with its own id, kept in this process's list of registrations.
 */
public class NotificationHub {

    public static final List<Registration> registrations = Collections.synchronizedList(new ArrayList<>());

    private final String hubName;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        this.hubName = notificationHubPath;
    }

    public Registration register(String pnsHandle, String... tags) throws Exception {
        if (pnsHandle == null || pnsHandle.isEmpty())
            throw new IllegalArgumentException("pnsHandle");
        Registration registration = new Registration(hubName + "-" + UUID.randomUUID(), pnsHandle, Arrays.asList(tags));
        registrations.add(registration);
        return registration;
    }
}
