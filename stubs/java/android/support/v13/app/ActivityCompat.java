// Stand-in for android.support.v13.app.ActivityCompat (support-v13, which no registry serves).
// The app calls only the static shouldShowRequestPermissionRationale(Activity, String), which the
// support-v4 ActivityCompat already holds.
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {
    protected ActivityCompat() {
    }
}
