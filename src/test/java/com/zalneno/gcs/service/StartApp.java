package com.zalneno.gcs.service;

import static com.zalneno.gcs.service.Screens.open;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalneno.gcs.service.app.DigitalApp;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import server.BackendServer;

/**
 * The start command of the README (mvn test -Dtest=StartApp): the backend stand-in, then the app as its
 * host starts it, DigitalApp and the manifest's launcher activity, following it on to the screen that
 * shows; that screen is saved as target/start.png. Surefire's argLine points the app at the stand-in.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer.start();
        Activity shown = open(DigitalApp.context.getPackageManager().getLaunchIntentForPackage(DigitalApp.context.getPackageName()));
        while (shown.isFinishing() && shadowOf(shown).peekNextStartedActivity() != null) {
            shown = open(shadowOf(shown).getNextStartedActivity());
        }
        Backend.waitFor(() -> true);
        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] " + shown.getClass().getSimpleName() + " shows; screenshot: target/start.png");
    }
}
