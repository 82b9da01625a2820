// Stand-in for com.google.firebase.firestore.DocumentReference (Cloud Firestore): get() reads
// the document's JSON file; a missing or unreadable file fails the task.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    @SuppressWarnings("unchecked")
    public Task<DocumentSnapshot> get() {
        File dir = new File(System.getProperty("qrapp.firestoreDir", "stubs/data/firestore"));
        try (Reader reader = new FileReader(new File(dir, path + ".json"))) {
            Map<String, Object> data = new Gson().fromJson(reader, Map.class);
            return Tasks.forResult(new DocumentSnapshot(path, data));
        } catch (IOException | RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
