// Stand-in for the Realm object store: Realm's native library is built for Android only.
package io.realm;

import io.realm.annotations.RealmModule;

import java.io.File;
import java.util.Arrays;

public class RealmConfiguration {
    private final String name;
    private final Object[] modules;
    final Realm.Transaction initialData;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
        modules = builder.modules;
        initialData = builder.initialData;
    }

    /** The file lives in the files dir of the context last given to Realm.init. */
    public String getPath() {
        if (Realm.filesDir == null)
            throw new IllegalStateException("Call Realm.init(Context) first");
        return new File(Realm.filesDir, name).getPath();
    }

    /** This store never makes the recovery copies that Realm sync uses. */
    public boolean isRecoveryConfiguration() {
        return false;
    }

    /** With modules given, only the classes their @RealmModule lists are allowed. */
    void checkSchema(Class<?> clazz) {
        if (modules.length == 0)
            return;
        for (Object module : modules) {
            RealmModule m = module.getClass().getAnnotation(RealmModule.class);
            if (m != null && Arrays.asList(m.classes()).contains(clazz))
                return;
        }
        throw new IllegalArgumentException(clazz + " is not part of the schema for this Realm");
    }

    public static class Builder {
        private String name = "default.realm";
        private Object[] modules = new Object[0];
        private Realm.Transaction initialData;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder modules(Object... modules) {
            this.modules = modules;
            return this;
        }

        public Builder initialData(Realm.Transaction transaction) {
            initialData = transaction;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
