/*
 * Fills an empty "&cid" entry from b.f; then, only when an.a(b.i_2).c() and b.c(map) both return
 * false, it merges a non-empty b.e into the map once, clears b.e, and passes the map to b.d and
 * b.h.a.
 */
package com.google.b.a.a;

import android.text.TextUtils;

import java.util.Map;

class ai implements Runnable {
    final ah b;
    final Map a;

    ai(ah sender, Map map) {
        this.b = sender;
        this.a = map;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty((CharSequence) this.a.get("&cid"))) {
            this.a.put("&cid", this.b.f);
        }
        if (!an.a(this.b.i_2).c() && !this.b.c(this.a)) {
            if (!TextUtils.isEmpty(this.b.e)) {
                al.a().a(true);
                this.a.putAll(new at().a(this.b.e).a());
                al.a().a(false);
                this.b.e = null;
            }
            this.b.d(this.a);
            this.b.h.a(ap.a(this.a), Long.valueOf((String) this.a.get("&ht")), ah.access$800(this.b, this.a), this.b.d);
        }
    }
}
