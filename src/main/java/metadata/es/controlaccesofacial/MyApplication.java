/*
 * Holds app-wide state: the shared preferences that MainActivity hands in, a role string, a task
 * counter and a fragment reference, plus a static handle to the instance. getPrefs returns null
 * until setPrefs has been called.
 */
package metadata.es.controlaccesofacial;

import android.app.Application;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.SharedPreferences;

public class MyApplication extends Application {

    private String role;
    private SharedPreferences prefs;
    private static MyApplication instance;
    public PendingIntent pintent;

    private Fragment contextConfiguracion;
    /**
     * Starts at 0 and changes only through setTasksToExecute.
     */
    private int tasksToExecute = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set when the process creates the application, so getMyApplication returns null before
        // that.
        instance = this;
    }

    public static MyApplication getMyApplication(){
        return instance;
    }

    public String getRole() {
        return this.role;
    }
    public void setRole(String role) {
        this.role = role;
    }


    public SharedPreferences getPrefs() {
        return prefs;
    }

    public void setPrefs(SharedPreferences prefs) { this.prefs = prefs; }

    public int getTasksToExecute() {
        return tasksToExecute;
    }

    public void setTasksToExecute(int tasksToExecute) {
        this.tasksToExecute = tasksToExecute;
    }

    public Fragment getContextConfiguracion() { return contextConfiguracion; }
    public void setContextConfiguracion(Fragment contextConfiguracion) { this.contextConfiguracion = contextConfiguracion; }
}
