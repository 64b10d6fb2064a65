// Stand-in for the Baidu ad SDK's feed request parameters (built with d.a).
package com.baidu.mobad.feeds;

public class d {

    final int count;

    d(int count) {
        this.count = count;
    }

    public static class a {

        private int count = 1;

        /** How many ads to answer with. */
        public a a(int count) {
            this.count = count;
            return this;
        }

        public d a() {
            return new d(count);
        }
    }
}
