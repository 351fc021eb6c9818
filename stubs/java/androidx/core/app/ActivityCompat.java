/*
 * Stand-in for androidx.core's ActivityCompat, which the registries here do not serve: only the
 * callback interface that RuntimePermissions implements, as the platform's Activity declares it.
 */
package androidx.core.app;

/**
 * Extends only Object, unlike androidx, where ActivityCompat extends ContextCompat.
 */
public class ActivityCompat {
	public interface OnRequestPermissionsResultCallback {
		void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	}
}
