package nyx.com.e3laniapplication;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.firebase.FirebaseApp;

/**
 * Keeps the application context for code that has no screen at hand, and sets up the image
 * and messaging libraries before any screen opens.
 */
public class App extends Application {

    /**
     * Set in onCreate, so it is null until the Application has been created.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Fresco's Java-only setup: it then needs none of its native libraries.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build();
        // Fresco must be set up before any Drawee view is inflated, so it runs here, ahead of
        // every screen.
        Fresco.initialize(this, config, null, false);
        FirebaseApp.initializeApp(this);
    }

    public static Context getAppContext() {
        return context;
    }
}
