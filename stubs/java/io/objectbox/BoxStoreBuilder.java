// Stands in for ObjectBox's BoxStoreBuilder: builds a store kept under the app's files folder.
package io.objectbox;

import android.content.Context;

import java.io.File;

public class BoxStoreBuilder {
    private Context context;

    public BoxStoreBuilder androidContext(Context context) {
        this.context = context;
        return this;
    }

    public BoxStore build() {
        return new BoxStore(new File(context.getFilesDir(), "objectbox"));
    }
}
