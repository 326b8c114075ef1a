/*
 * Shows the electronic_library layout when created; the activity adds no behaviour of its own.
 */
package com.dorvotia.book.today.olo_baad_hyn;

import android.app.Activity;
import android.os.Bundle;

public class Electronic_library extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electronic_library);
    }
}
