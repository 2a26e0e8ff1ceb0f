package com.wellaren.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;

/**
 * The start: shows the screen of the module named by the "ModuleId" extra, else of the first module.
 */
public class MainActivity extends AppCompatActivity {

    private long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ModuleId", appContext.dbManager.getFirstModuleId());
        if (savedInstanceState == null) {
            refresh();
        }
    }

    /**
     * Shows the module's screen anew: the forum account screen for a forum module, else the web screen.
     */
    public void refresh() {
        Module module = ((ApplicationContext) getApplicationContext()).dbManager.getModuleById(moduleId);
        Fragment fragment;
        Bundle arguments = new Bundle();
        if (module.getType().equals("Forum")) {
            fragment = new ForumAccountFragment();
            arguments.putLong("ARG_MODULE_ID", moduleId);
        } else {
            fragment = new WebFragment();
            arguments.putLong("ModuleId", moduleId);
        }
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
