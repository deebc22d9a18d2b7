// Stand-in for androidx.core's Person (called members only); hands on to android.app.Person.
package androidx.core.app;

import androidx.core.graphics.drawable.IconCompat;

public class Person {
    private final CharSequence name;
    private final IconCompat icon;
    private final boolean important;

    Person(CharSequence name, IconCompat icon, boolean important) {
        this.name = name;
        this.icon = icon;
        this.important = important;
    }

    android.app.Person toAndroidPerson() {
        return new android.app.Person.Builder()
            .setName(name)
            .setIcon(icon == null ? null : icon.toIcon())
            .setImportant(important)
            .build();
    }

    public static class Builder {
        private CharSequence name;
        private IconCompat icon;
        private boolean important;

        public Builder setName(CharSequence name) { this.name = name; return this; }
        public Builder setIcon(IconCompat icon) { this.icon = icon; return this; }
        public Builder setImportant(boolean important) { this.important = important; return this; }
        public Person build() { return new Person(name, icon, important); }
    }
}
