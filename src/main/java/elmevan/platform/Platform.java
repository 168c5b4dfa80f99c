/*
 * Interface for a third-party platform that exposes its application key.
 */
package elmevan.platform;

public interface Platform {
	public String getAppKey();
}
