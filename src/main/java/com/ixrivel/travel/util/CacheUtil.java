/*
 * Stores and reads JSON strings in the Cache table, one row per CacheType. Each type supplies a
 * name, whether its id is bound to the signed-in user, and an expiry. cacheId turns these into the
 * row id that insert, update, getCacheData and delete all share. Types whose expiry is one day
 * store and compare a value from TimeUtils.getTodayTimestamp instead of the raw clock. An expiry
 * of zero means the row never goes stale. clearCache and clearAllCache delete every row except a
 * fixed list of ids.
 */
package com.ixrivel.travel.util;

import android.text.TextUtils;

import com.ixrivel.travel.App;

import elmevan.system.db.Cache;
import elmevan.util.TimeUtils;

import java.util.concurrent.TimeUnit;

public class CacheUtil {

    /**
     * Zero is the no-expiry marker: getCacheData returns such content whatever its age.
     */
    private static final long EXPIRED_TIME_UNLIMIT = 0;

    /**
     * 3,600,000 ms.
     */
    private static final long EXPIRED_TIME_ONE_HOUR = TimeUnit.HOURS.toMillis(1);

    /**
     * 86,400,000 ms. Equality with this exact value, not the length of the expiry, decides whether
     * TimeUtils.getTodayTimestamp is used to write and read a type's timestamp.
     */
    private static final long EXPIRED_TIME_ONE_DAY = TimeUnit.DAYS.toMillis(1);

    /**
     * A null type is ignored. Types with EXPIRED_TIME_ONE_DAY are stamped with
     * TimeUtils.getTodayTimestamp of the current time, and all others with the current time
     * itself. This matches how getCacheData computes nowTime.
     */
    public static void insert(CacheType cacheType, String dataJsonStr) {
        if (cacheType != null) {
            long timeMillis;
            if (cacheType.expiredTime() == EXPIRED_TIME_ONE_DAY) {
                timeMillis = TimeUtils.getTodayTimestamp(System.currentTimeMillis());
            } else {
                timeMillis = System.currentTimeMillis();
            }
            insert(cacheType, dataJsonStr, timeMillis);
        }
    }

    /**
     * Writes the row under cacheId with the given timestamp. Whether an existing row with that id
     * is replaced depends on Cache.insert.
     */
    private static void insert(CacheType cacheType, String dataJsonStr, long timeMillis) {
        if (cacheType != null) {
            final String insertCacheName = cacheId(cacheType);
            Cache cache = new Cache(insertCacheName, dataJsonStr, timeMillis);
            Cache.insert(cache, App.DB);
        }
    }

    /**
     * Keeps the stored timestamp when a row exists, so changing content does not extend its life.
     * For example, a one-hour row written at 10:00 and updated at 10:50 still expires at 11:00.
     * With no row, it falls back to insert with a fresh timestamp.
     */
    public static void update(CacheType cacheType, String dataJsonStr) {
        if (cacheType != null) {
            final String insertCacheName = cacheId(cacheType);
            Cache cache = Cache.findById(insertCacheName, App.DB);
            if (cache == null) {
                insert(cacheType, dataJsonStr);
            } else {
                insert(cacheType, dataJsonStr, cache.getTimestamp());
            }
        }
    }

    /**
     * Returns null for a null type, a missing row, empty content or a stale row. Passing
     * isOnlyGetData as true sets the expiry to EXPIRED_TIME_UNLIMIT, so any non-empty content is
     * returned regardless of age.
     */
    public static String getCacheData(final CacheType cacheType, boolean isOnlyGetData) {
        if (cacheType != null) {
            final String insertCacheName = cacheId(cacheType);
            Cache cache = Cache.findById(insertCacheName, App.DB);
            if (cache != null && !TextUtils.isEmpty(cache.getContent())) {
                long expiredTime = isOnlyGetData ? EXPIRED_TIME_UNLIMIT : cacheType.expiredTime();
                long nowTime;
                if (cacheType.expiredTime() == EXPIRED_TIME_ONE_DAY) {
                    nowTime = TimeUtils.getTodayTimestamp(System.currentTimeMillis());
                } else {
                    nowTime = System.currentTimeMillis();
                }
                if (expiredTime == EXPIRED_TIME_UNLIMIT) {
                    return cache.getContent();
                } else if (nowTime - cache.getTimestamp() < expiredTime) {
                    return cache.getContent();
                }
            }
        }
        return null;
    }

    /**
     * Honours the type's expiry, the same as getCacheData(cacheType, false).
     */
    public static String getCacheData(final CacheType cacheType) {
        return getCacheData(cacheType, false);
    }


    /**
     * Removes the row for the current id. For user-bound types, that id depends on App.SELF at the
     * time of the call.
     */
    public static void delete(final CacheType cacheType) {
        if (cacheType != null) {
            final String insertCacheName = cacheId(cacheType);
            Cache.delete(insertCacheName, App.DB);
        }
    }


    /**
     * The signed-in member is kept under the plain id "self", where the login and profile screens
     * write it; other types get Cache's ids.
     */
    private static String cacheId(CacheType cacheType) {
        if (cacheType == CacheType.CACHE_ID_SELF) {
            return cacheType.cacheName();
        }
        // User-bound types pass App.SELF so each signed-in member gets separate rows; other types
        // pass null.
        return Cache.getCacheId(cacheType.cacheName(), cacheType.boundUser() ? App.SELF : null);
    }

    /**
     * Deletes every row except those whose ids are in excludes: the "self" name and
     * "configpoitype".
     */
    public static void clearCache() {
        final String[] excludes = {CacheType.CACHE_ID_SELF.cacheName(), "configpoitype"};
        Cache.deleteExcludeId(excludes, App.DB);
    }

    /**
     * Like clearCache, but also keeps the filter-condition, city, destination, travel-type and
     * festival names listed here.
     */
    public static void clearAllCache() {
        final String[] excludes = {CacheType.CACHE_ID_SELF.cacheName(), "configpoitype", CacheType.CACHE_FILTER_CONDITION.cacheName(), CacheType.CACHE_FROM_CITY_NEW.cacheName(), CacheType.CACHE_FROM_CITY.cacheName(), CacheType.CACHE_KEY_DESTINATION.cacheName(), CacheType.CACHE_KEY_TRAVEL_TYPE.cacheName(), CacheType.CACHE_KEY_FESTIVAL.cacheName()};
        Cache.deleteExcludeId(excludes, App.DB);
    }

    /**
     * Each constant overrides all three abstract methods. A new constant needs a name no other
     * type uses, since the name feeds cacheId.
     */
    public enum CacheType {

        /**
         * Never expires and is not user-bound. cacheId returns its name "self" unchanged, and both
         * clear methods keep it.
         */
        CACHE_ID_SELF {
            @Override
            public String cacheName() {
                return "self";
            }

            @Override
            public boolean boundUser() {
                return false;
            }

            @Override
            public long expiredTime() {
                return EXPIRED_TIME_UNLIMIT;
            }
        },

        CACHE_ID_USER_CENTER_SIGNIN_MESSAGE {
            @Override
            public String cacheName() {
                return "user_signin";
            }

            @Override
            public boolean boundUser() {
                return false;
            }

            @Override
            public long expiredTime() {
                return EXPIRED_TIME_UNLIMIT;
            }
        },

        CACHE_ID_SPLASH {
            @Override
            public String cacheName() {
                return "splash";
            }

            @Override
            public boolean boundUser() {
                return false;
            }

            @Override
            public long expiredTime() {
                return EXPIRED_TIME_ONE_HOUR;//缓存一小时
            }
        },

        CACHE_ID_DISCOVER_TAGS {
            @Override
            public String cacheName() {
                return "discover_tags";
            }

            @Override
            public boolean boundUser() {
                return false;
            }

            @Override
            public long expiredTime() {
                return EXPIRED_TIME_ONE_HOUR;//缓存一小时
            }
        },

        CACHE_ID_INDEX_DESTINATION {
            @Override
            public String cacheName() {
                return "index_dest";
            }

            @Override
            public boolean boundUser() {
                return false;
            }

            @Override
            public long expiredTime() {
                return EXPIRED_TIME_ONE_HOUR;//缓存一小时
            }
        },

        CACHE_ID_INDEX_LOCATION_DETAIL {
            @Override
            public String cacheName() {
                return "index_dest_location";
            }

            @Override
            public boolean boundUser() {
                return false;
            }

            @Override
            public long expiredTime() {
                return EXPIRED_TIME_ONE_DAY;//缓存一天
            }
        },

        /**
         * This constant and the two after it are the only user-bound types. Their rows are
         * separate for each App.SELF and never expire.
         */
        CACHE_ID_SEARCH_KEYWORD {
            @Override
            public String cacheName() {
                return "search_keyword";
            }

            @Override
            public boolean boundUser() {
                return true;
            }

            @Override
            public long expiredTime() {
                return EXPIRED_TIME_UNLIMIT;
            }
        },

        CACHE_ID_HISTORY_DESTINATION {
            @Override
            public String cacheName() {
                return "history_destination";
            }

            @Override
            public boolean boundUser() {
                return true;
            }

            @Override
            public long expiredTime() {
                return EXPIRED_TIME_UNLIMIT;
            }
        },

        CACHE_ID_LEAST_USERD_SHINE_WANFA {
            @Override
            public String cacheName() {
                return "least_used_shine_wanfa";
            }

            @Override
            public boolean boundUser() {
                return true;
            }

            @Override
            public long expiredTime() {
                return EXPIRED_TIME_UNLIMIT;
            }
        },

        CACHE_ID_AMBITUS_OPTIONS {
            @Override
            public String cacheName() {
                return "ambitus_options";
            }

            @Override
            public boolean boundUser() {
                return false;
            }

            @Override
            public long expiredTime() {
                return EXPIRED_TIME_ONE_DAY;
            }
        },

        CACHE_ID_PUBLISH_POST_TAGS {
            @Override
            public String cacheName() {
                return "publish_tag";
            }

            @Override
            public boolean boundUser() {
                return false;
            }

            @Override
            public long expiredTime() {
                return EXPIRED_TIME_ONE_HOUR;
            }
        },

        CACHE_KEY_SHINE_LOC {
            @Override
            public String cacheName() {
                return "shine_location";
            }

            @Override
            public boolean boundUser() {
                return false;
            }

            @Override
            public long expiredTime() {
                return EXPIRED_TIME_ONE_HOUR;
            }
        },

        CACHE_FILTER_CONDITION {
            @Override
            public String cacheName() {
                return "cond";
            }

            @Override
            public boolean boundUser() {
                return false;
            }

            @Override
            public long expiredTime() {
                return EXPIRED_TIME_ONE_DAY;
            }
        },

        CACHE_FROM_CITY_NEW {
            @Override
            public String cacheName() {
                return "cond_fromcity_new";
            }

            @Override
            public boolean boundUser() {
                return false;
            }

            @Override
            public long expiredTime() {
                return EXPIRED_TIME_ONE_DAY;
            }
        },

        CACHE_FROM_CITY {
            @Override
            public String cacheName() {
                return "cond_fromcity";
            }

            @Override
            public boolean boundUser() {
                return false;
            }

            @Override
            public long expiredTime() {
                return EXPIRED_TIME_ONE_DAY;
            }
        },

        CACHE_KEY_DESTINATION {
            @Override
            public String cacheName() {
                return "cond_city";
            }

            @Override
            public boolean boundUser() {
                return false;
            }

            @Override
            public long expiredTime() {
                return EXPIRED_TIME_ONE_DAY;
            }
        },

        CACHE_KEY_TRAVEL_TYPE {
            @Override
            public String cacheName() {
                return "cond_traveltype";
            }

            @Override
            public boolean boundUser() {
                return false;
            }

            @Override
            public long expiredTime() {
                return EXPIRED_TIME_ONE_DAY;
            }
        },

        CACHE_KEY_FESTIVAL {
            @Override
            public String cacheName() {
                return "cond_festival";
            }

            @Override
            public boolean boundUser() {
                return false;
            }

            @Override
            public long expiredTime() {
                return EXPIRED_TIME_ONE_DAY;
            }
        };

        /**
         * The name passed to cacheId. clearCache and clearAllCache list some of these names as
         * their excludes.
         */
        public abstract String cacheName();

        /**
         * True makes cacheId include App.SELF in the id.
         */
        public abstract boolean boundUser();

        /**
         * Milliseconds a row stays valid in getCacheData. EXPIRED_TIME_UNLIMIT means no limit, and
         * EXPIRED_TIME_ONE_DAY also switches timestamps to TimeUtils.getTodayTimestamp.
         */
        public abstract long expiredTime();

    }
}
