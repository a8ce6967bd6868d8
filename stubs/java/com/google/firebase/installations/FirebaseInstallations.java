/*
 * Stand-in for Firebase Installations (com.google.firebase.installations), a backend service that
 * cannot be had here: the installation id is a random UUID made once and kept for the process.
 */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class FirebaseInstallations {

    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private final String id = UUID.randomUUID().toString();

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    /** Returns a task already completed with this install's id. */
    public Task<String> getId() {
        Task<String> task = new Task<>();
        task.setResult(id);
        return task;
    }
}
