/*
 * Supplies the integer id that getCacheId puts into cache keys.
 */
package elmevan.system.db;

public interface IUser {
	
	int getId();
	
}
