/*
 * Passes the activity's back press to the first fragment that is visible, has its user visible
 * hint set and implements FragmentBackHandler. The loop returns that fragment's answer at once, so
 * no later fragment is asked, and false tells the caller that no fragment took the press.
 */
package app.zenvato.cn.search.tool;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class BackHandlerHelper {
    /**
     * Hands the back press to the fragment on screen. The ViewPager keeps its neighbours alive
     * with the user visible hint off, so they are passed over.
     *
     * @return true when that fragment used the press
     */
    public static boolean handleBackPress(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment.getUserVisibleHint() && fragment instanceof FragmentBackHandler) {
                return ((FragmentBackHandler) fragment).onBackPressed();
            }
        }
        return false;
    }
}
