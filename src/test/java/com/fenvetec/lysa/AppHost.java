package com.fenvetec.lysa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenvetec.lysa.main.MainActivity;

import java.io.FileOutputStream;

import leagueserver.LeagueServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here (the README's start command): the league server stand-in, then
 * MainActivity in its host, Robolectric; prints the screen's text and writes target/screen.png.
 */
@RunWith(LysaTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    @Test
    public void start() throws Exception {
        LeagueServer.start();
        MainActivity activity = Host.launch().get();
        View decor = activity.getWindow().getDecorView();
        System.out.println(Host.text(decor));
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
