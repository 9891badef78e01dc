// Stand-in for AndroidX view binding's runtime (served only by Google's repository, not reached here).
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}
