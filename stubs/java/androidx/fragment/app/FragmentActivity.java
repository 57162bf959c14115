// Small replacement for androidx.fragment's FragmentActivity written for this project (not the library): a plain Activity.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
