package metadata.es.controlaccesofacial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void withoutSessionMainActivityHandsOverToLogin() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(main.get().isFinishing());
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View form = login.findViewById(R.id.form_login);
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(1f, form.getAlpha(), 0.01f);
        assertNotNull(login.findViewById(R.id.usuarioText));
        assertNotNull(login.findViewById(R.id.passwordText));
    }

    @Test
    public void withSessionMainActivityShowsUserAndList() {
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("firstTime", false).putString("usuario", "gestor").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("gestor", main.getSupportActionBar().getSubtitle());
        RecyclerView list = main.findViewById(R.id.recycleId);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(!main.isFinishing());
    }
}
