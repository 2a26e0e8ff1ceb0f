/*
 * Declares no members, so it behaves exactly as a plain Activity.
 */
package com.wellaren.activity;

import android.app.Activity;

/**
 * Adds nothing to Activity: no layout, lifecycle or intent handling.
 */
public class ExoMediaPlayerActivity extends Activity {
}
