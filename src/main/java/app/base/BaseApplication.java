/*
 * Abstract Application base that installs MultiDex right after the base context attaches, before
 * onCreate runs.
 */
package app.base;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

abstract public class BaseApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
