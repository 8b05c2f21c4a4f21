// Stand-in for the SQLite storage plugin's React Native package; its modules serve only the JS app and need the real React Native,
// so, like the MainReactPackage stand-in, it hands over no module.
package org.pgsqlite;

import android.app.Activity;

import com.facebook.react.shell.MainReactPackage;

public class SQLitePluginPackage extends MainReactPackage {
    public SQLitePluginPackage(Activity activity) {
    }
}
