/*
 * Callback pair that receives a package name when a package is added or removed.
 */
package unnamed;

public interface PackageListener {
	void onPackageAdded(String packageName);
	void onPackageRemoved(String pacakgeName);
}
