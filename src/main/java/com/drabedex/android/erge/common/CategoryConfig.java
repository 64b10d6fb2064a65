package com.drabedex.android.erge.common;

/**
 * Server category ids with a fixed role: the sync gives ids.first and ids.second states 2 and
 * ids.third states 3; the home page shows config.bannerCatId as banner and config.newsCatId as news.
 */
public class CategoryConfig {
    public static final Ids ids = new Ids();
    public static final Config config = new Config();

    public static class Ids {
        /**
         * These values overlap with Config: bannerCatId equals first (808) and newsCatId equals
         * second (809).
         */
        public final int first = 808;
        public final int second = 809;
        public final int third = 810;
    }

    public static class Config {
        public final int bannerCatId = 808;
        public final int newsCatId = 809;
    }
}
