/*
 * Runs the app from its launcher activity, the way a user would start it: main runs this class's
 * single test through JUnit, prints any failure traces and exits with 0 on success or 1 on
 * failure. The test draws the reached screen into a PNG and prints its class name and file path.
 */
package com.renvetro.playwatchearn_earnfreerealmoney;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start (README): opens the launcher activity that the manifest names, in Robolectric as the
 * host, with the time server on this machine; prints the activity it reached and writes a PNG of
 * its screen to target/screen.png.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    public static void main(String[] args) {
        // Running through JUnitCore applies the Robolectric runner and the inherited @BeforeClass
        // time server.
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException, ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Loads the launcher class by name so that whatever activity the manifest names is the one
        // opened.
        Activity screen = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);

        View decor = screen.getWindow().getDecorView();
        // The qualifiers set a 360×640 dp screen at xhdpi, 2 px per dp; createBitmap throws if the
        // decor view's width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path, so the target folder must exist in the working directory, or the stream
        // throws FileNotFoundException.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + screen.getClass().getName() + "; its screen: " + png.getAbsolutePath());
    }
}
