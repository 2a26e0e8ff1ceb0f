/*
 * Checks which screen MainActivity chooses. With no extra, the first module should show a web
 * screen; with ModuleId 3, it should show the forum account screen.
 */
package com.wellaren.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void showsTheFirstModuleElseTheOneItIsStartedFor() {
        assertTrue(shown(Robolectric.buildActivity(MainActivity.class).setup().get()) instanceof WebFragment);
        // The id must be a long: getLongExtra does not read an int extra and returns its default,
        // so 3 would fall back to the first module.
        Intent forum = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ModuleId", 3L);
        assertTrue(shown(Robolectric.buildActivity(MainActivity.class, forum).setup().get()) instanceof ForumAccountFragment);
    }
}
