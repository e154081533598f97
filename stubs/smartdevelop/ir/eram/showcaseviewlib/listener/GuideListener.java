// Stand-in for the GuideView (showcaseviewlib) library, written for this project.
package smartdevelop.ir.eram.showcaseviewlib.listener;

import android.view.View;

/** Called after a GuideView has been removed; view is the guide's target view. */
public interface GuideListener {
    void onDismiss(View view);
}
