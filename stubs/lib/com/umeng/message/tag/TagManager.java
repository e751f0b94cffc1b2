// Stand-in for Umeng push/common: the served AARs (com.umeng.umsdk:push 6.0.1, common 9.8.9) do not run
// under Robolectric (Java 7 class files without stack-map frames, and they need Umeng's device-id library).
// The device's tags, kept in the push SharedPreferences; callbacks run on the calling thread.
package com.umeng.message.tag;

import android.content.SharedPreferences;

import com.umeng.message.common.inter.ITagManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagManager {
    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    public interface TagListCallBack {
        void onMessage(boolean isSuccess, java.util.List<String> tags);
    }

    private static final String KEY = "tags";
    private final SharedPreferences prefs;

    public TagManager(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public synchronized void addTags(TCallBack callBack, String... tags) {
        Set<String> all = read();
        all.addAll(Arrays.asList(tags));
        write(all, callBack);
    }

    public synchronized void deleteTags(TCallBack callBack, String... tags) {
        Set<String> all = read();
        all.removeAll(Arrays.asList(tags));
        write(all, callBack);
    }

    public synchronized void getTags(TagListCallBack callBack) {
        callBack.onMessage(true, new ArrayList<>(read()));
    }

    private Set<String> read() {
        return new LinkedHashSet<>(prefs.getStringSet(KEY, new LinkedHashSet<String>()));
    }

    private void write(Set<String> tags, TCallBack callBack) {
        boolean ok = prefs.edit().putStringSet(KEY, tags).commit();
        callBack.onMessage(ok, new ITagManager.Result(ok ? ITagManager.SUCCESS : ITagManager.FAIL, ok ? null : "tags not saved"));
    }
}
