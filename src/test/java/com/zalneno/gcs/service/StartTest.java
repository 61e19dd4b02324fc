package com.zalneno.gcs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import com.zalneno.gcs.service.activity.LoginActivity;
import com.zalneno.gcs.service.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        // The first assertions need a backend with no saved sign-in, or LoginActivity would
        // forward at once.
        Backend.reset();
    }

    @Test
    public void loginScreenOpensAndASavedTokenGoesOnToTheMainScreenWithItsFourTabs() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(login.findViewById(R.id.loginButton));
        assertTrue(!login.isFinishing());

        Backend.signIn("10001");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        for (int id : new int[]{R.id.rb_home, R.id.rb_order, R.id.rb_news, R.id.rb_mine}) {
            RadioButton tab = main.get().findViewById(id);
            tab.performClick();
            // The checked state is read through waitFor instead of being asserted right after the
            // click.
            Backend.waitFor(() -> tab.isChecked());
        }
    }
}
