package com.norvitra.littlestarschool;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.norvitra.littlestarschool.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command, not a test: the stand-in server, then the launcher under Robolectric
 * pointed at it, and a picture of that screen in the file named by -Dstart.picture.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    /**
     * Under NATIVE graphics mode, draw() paints real pixels into the bitmap.
     */
    @Test
    public void start() throws Exception {
        giveDeviceId(DEVICE);
        LoginActivity login = launch(null);
        // Idling lets layout finish, so the decor view has a width and height before the bitmap is
        // made.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = login.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // Without -Dstart.picture the picture goes to target/login-screen.png. PNG is lossless, so
        // the quality of 100 has no effect.
        String file = System.getProperty("start.picture", "target/login-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Login screen written to " + file);
    }
}
