/*
 * Shows what a first-time user sees, using the server that Harness starts. The login activity is
 * built and made visible so its decor view gets a real size. The view is then drawn into a bitmap
 * that is written as a PNG. Finally the view tree is walked, printing each visible text.
 */
package com.ixrano.mStoHRM;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrano.mStoHRM.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README: mvn test -Dtest=StartApp): with the replacement server running, launches the
 * launcher activity, saves its screen to target/login.png and prints the screen's visible texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends Harness {

    @Test
    public void start() throws Exception {
        System.out.println("HR server at " + server.url());
        // visible() attaches the window. Without it the decor view would have zero width and
        // height, and createBitmap would reject them.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        View screen = login.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/login.png")) {
            // PNG is lossless, so the quality of 100 is ignored by the encoder.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/login.png");
        printTexts(screen);
    }

    /**
     * Walks depth first and skips whole subtrees that are not visible. An empty field prints its
     * hint in brackets; a view with neither text nor hint prints nothing.
     */
    public static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() != null ? "[" + t.getHint() + "]" : "";
            if (!text.isEmpty()) System.out.println((v instanceof EditText ? "field: " : "text: ") + text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
