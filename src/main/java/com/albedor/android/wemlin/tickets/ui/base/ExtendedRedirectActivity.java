/*
 * Before any activity start, rewrites an explicit intent so that it opens a class named like its
 * target plus the suffix "Extended", if such a class can be loaded. Otherwise the intent is left
 * as it is.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

public class ExtendedRedirectActivity extends AppCompatActivity {


    @Override
    public void startActivity(Intent intent) {
        redirectIntent(this, intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        redirectIntent(this, intent);
        super.startActivityForResult(intent, requestCode);
    }

    // points the intent to the "...Extended" subclass of its target, if such a class exists
    public static void redirectIntent(Context activity, Intent intent) {
        ComponentName componentName = intent.getComponent();
        // Implicit intents carry no component and pass through unchanged. The intent is modified
        // in place, so the caller's own object ends up with the new target.
        if (componentName != null) {
            Class<?> extendedClass = loadExtendedClass(componentName.getClassName());
            if (extendedClass != null) {
                intent.setComponent(new ComponentName(activity, extendedClass));
            }
        }
    }

    private static Class<?> loadExtendedClass(final String classname) {
        // For example, com.x.PayActivity becomes com.x.PayActivityExtended, and a nested class
        // name keeps its dollar part, as in Outer$InnerExtended.
        String extClassName = classname + "Extended";
        Class<?> extendedClass = null;
        try {
            extendedClass = Class.forName(extClassName);
        } catch (ClassNotFoundException e) {
            // do nothing, extended class was not found
        }
        return extendedClass;
    }
}
