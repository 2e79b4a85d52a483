/*
 * Shows the preferences from the settings XML, and gives a static read of the high_accuracy
 * switch, which is false until the user sets it.
 */
package raymond.vandervelden.pokefusiongo;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Settings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    public static boolean highAccuracy(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("high_accuracy", false);
    }
}
