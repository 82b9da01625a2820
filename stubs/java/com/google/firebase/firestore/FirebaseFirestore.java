// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore, a Google
// service): documents are JSON files <dir>/<collection>/<document>.json, dir being the system
// property qrapp.firestoreDir (default stubs/data/firestore under the working dir).
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
